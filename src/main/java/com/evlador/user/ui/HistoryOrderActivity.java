/*
 * Shows the user's lease history as a paged list from leaseList. onCreate loads page 1 unless no
 * network is connected; in that case it only tells the adapter there is no network. initData
 * fetches currPage, replaces the adapter's data for page 1 or appends otherwise, and advances
 * currPage only after a non-empty page. onRefresh, the tagged EventBus event and the
 * bottom-of-list scroll listener all reach initData, where isLoading keeps one request at a time.
 * The activity registers with EventBus in onCreate and unregisters in onDestroy.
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
import com.evlador.user.adapter.HistoryAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.common.MRecyclerItemClickListener;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.HistoryOrderListEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.IntentHelper;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class HistoryOrderActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MRecyclerItemClickListener {
    private TextView titleText;
    private ImageView backImg;
    private Context context = this;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mRefresh;
    private HistoryAdapter mAdapter;
    /**
     * Set while a leaseList request is outstanding and cleared in both onNext and onError; if it
     * stayed set, no further load could start.
     */
    private boolean isLoading;
    private boolean isRefresh = false;
    private boolean isInit = false;
    /**
     * Next page to request. It is raised only after a non-empty reply and reset to 1 by onRefresh.
     */
    private int currPage = 1;
    private MyScrollListener myScrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_samlpe_list);
        EventBus.getDefault().register(this);
        mRefresh = findViewById(R.id.fragmentChildUI_refreshLayout);
        mRecyclerView = findViewById(R.id.fragmentChildUI_recyclerView);
        titleText = findViewById(R.id.sampleListUI_titleText);
        backImg = findViewById(R.id.sampleListUI_backImg);
        titleText.setText("历史订单");

        myScrollListener = new MyScrollListener();

        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRefresh.setColorSchemeResources(R.color.themeColor);
        mRefresh.setOnRefreshListener(this);
        mAdapter = new HistoryAdapter(context);
        mAdapter.setMClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(myScrollListener);
        backImg.setOnClickListener(this);
        // With no connection no request is made at all, and the list stays in its no-network state
        // until onRefresh runs from a pull or from the event.
        if(Network.getConnectedType(this) == Network.NetType.None){
            mAdapter.setNoNet(true);
        }else {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sampleListUI_backImg:
                finishMine();
                break;
        }
    }

    private void initData() {
        if(!isLoading){
            isLoading = true;
            RxRequestApi.getInstance().leaseList(currPage).subscribe(new ProgressSubscriber<HistoryOrderListEntity>(context) {
                @Override
                public void onNext(HistoryOrderListEntity historyOrderListEntity) {
                    mAdapter.setNoNet(false);
                    mAdapter.setLoaded(true);
                    // Page 1 replaces the list so that a refresh drops the old rows; later pages
                    // append.
                    if(currPage == 1){
                        mAdapter.setDatas(historyOrderListEntity.getData());
                    }else {
                        mAdapter.addDatas(historyOrderListEntity.getData());
                    }
                    // An empty or null page leaves currPage unchanged, so scrolling to the bottom
                    // again asks for the same page. Example: pages 1 and 2 are full and page 3 is
                    // empty, so currPage stays 3 and the toast shows. An empty first page shows no
                    // toast.
                    if(historyOrderListEntity.getData() != null && historyOrderListEntity.getData().size() > 0){
                        currPage +=1;
                    }else {
                        if(currPage > 1){
                            ToastUtils.showToast(context,"已经没有更多了");
                        }
                    }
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
     * Goes through onRefresh, so it is ignored while a refresh or a page is still loading.
     */
    @Subscriber(mode = ThreadMode.POST,tag = "mRefreshHistoryOrder")
    private void mRefresh(String pageType){
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Does nothing while a refresh or any other page is still loading: isRefresh is cleared
        // when a response or an error arrives, and that reply stops the spinner.
        if(!isRefresh && !isLoading){
            isRefresh = true;
            currPage = 1;
            initData();
        }
    }

    @Override
    public void onItemClick(int position, int type, View... iv) {
        // 11 = 查看评价
        if(type == 11){
            // position indexes the adapter's data list, and that order's id opens the appraisal
            // screen; other type values do nothing here.
            IntentHelper.gotoAppraiseAct(context,mAdapter.getDatas().get(position).getId());
        }
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class MyScrollListener extends RecyclerView.OnScrollListener {
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //获取最后一个完全显示的ItemPosition
                int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // 判断是否滚动到底部并且是向下滑动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    // 加载更多功能的代码
                    initData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                // 大于0表示，正在向下滚动
                isSlidingToLast = true;
            } else {
                // 小于等于0 表示停止或向上滚动
                isSlidingToLast = false;
            }
        }
    }
}
