/*
 * Shows the user's coupons in a paged list with pull-to-refresh. initData requests page currPage:
 * page 1 replaces the adapter's data, later pages are appended, and currPage advances only when a
 * page returns items. A scroll listener asks for the next page when a downward scroll comes to
 * rest with the last item fully visible. Pull-to-refresh resets the list to page 1. isLoading
 * keeps a single request in flight. With no network at start, the adapter shows its no-network
 * state and nothing is loaded.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.litesuits.common.assist.Network;
import com.evlador.user.R;
import com.evlador.user.adapter.CouponAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.MRecyclerItemClickListener;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.CouponListEntity;
import com.evlador.user.toast.ToastUtils;

/**
 * 我的优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, MRecyclerItemClickListener {
    private Context context = this;
    // recyclerView
    private SwipeRefreshLayout mRefresh;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private CouponAdapter mAdapter;
    private boolean isRefresh = false, isLoading, isInit = false;
    //上滑加载
    private MyScrollListener myScrollListener;
    /**
     * Next page to request, starting at 1. Because it advances only after a non-empty reply, the
     * same page is asked for again on the next scroll to the end.
     */
    private int currPage = 1;
    //头设置
    private TextView titleText;
    private ImageView backImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samlpe_list);
        //获取控件id
        mRefresh = findViewById(R.id.fragmentChildUI_refreshLayout);
        mRecyclerView = findViewById(R.id.fragmentChildUI_recyclerView);
        titleText = findViewById(R.id.sampleListUI_titleText);
        backImg = findViewById(R.id.sampleListUI_backImg);
        titleText.setText("优惠券");

        //声明列表数据适配器
        myScrollListener = new MyScrollListener();
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRefresh.setColorSchemeResources(R.color.themeColor);
        mRefresh.setOnRefreshListener(this);
        mAdapter = new CouponAdapter(context);
        mAdapter.setMClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(myScrollListener);
        backImg.setOnClickListener(this);
        // With no connection at start, no request is made; a later pull-to-refresh can still load
        // page 1.
        if (Network.getConnectedType(this) == Network.NetType.None) {
            mAdapter.setNoNet(true);
        } else {
            initData();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sampleListUI_backImg:
                finishMine();
                break;
        }
    }

    /**
     * 列表监听
     */
    @Override
    public void onItemClick(int position, int type, View... v) {

    }

    /**
     * 列表刷新
     */
    @Override
    public void onRefresh() {
        // A refresh while a page is still loading is dropped: that page's reply stops the spinner.
        if (!isRefresh && !isLoading) {
            isRefresh = true;
            currPage = 1;
            initData();
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        if (!isLoading) {
            isLoading = true;
            RxRequestApi.getInstance().couponIndex(currPage).subscribe(new ProgressSubscriber<CouponListEntity>(context,
                    false) {
                @Override
                public void onNext(CouponListEntity couponListEntity) {
                    mAdapter.setNoNet(false);
                    mAdapter.setLoaded(true);
                    // Checked before currPage is advanced below, so the reply for page 1, whether
                    // the first load or a refresh, replaces the list, while a reply for page 3,
                    // for example, is appended.
                    if (currPage == 1) {
                        mAdapter.setDatas(couponListEntity.getData());
                    } else {
                        mAdapter.addDatas(couponListEntity.getData());
                    }
                    // A null or empty page leaves currPage unchanged. The "no more" toast appears
                    // only past page 1, so an empty first page shows no message.
                    if (couponListEntity.getData() == null || couponListEntity.getData().size() <= 0) {
                        if (currPage > 1) {
                            ToastUtils.showToast(context, "已经没有更多了");
                        }
                    } else {
                        currPage++;
                    }
                    // Both flags and the spinner are reset on success and on error alike, so the
                    // next scroll or pull can always start a new request.
                    isLoading = false;
                    isRefresh = false;
                    mRefresh.setRefreshing(false);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    isLoading = false;
                    isRefresh = false;
                    mRefresh.setRefreshing(false);
                    ErrorUils.httpError(e, context, mAdapter);
                }
            });
        }
    }

    /**
     * 上滑加载监听
     **/
    class MyScrollListener extends RecyclerView.OnScrollListener {
        /**
         * True only when the most recent scroll step moved the content down (dy > 0); any upward
         * or zero step resets it.
         */
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads more only when scrolling has stopped, the last item is completely visible
                // and the last movement was downward. With 10 items, position 9 must be fully
                // shown. An upward drag that ends at the bottom triggers nothing.
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    initData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                isSlidingToLast = true;
            } else {
                isSlidingToLast = false;
            }
        }
    }

}
