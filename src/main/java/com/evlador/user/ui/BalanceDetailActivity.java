/*
 * Shows the balance history as a list paged by the server. The first load and pull-to-refresh
 * fetch page 1 and replace the list. When scrolling stops after a downward move with the last item
 * fully visible, the next page is appended. currentPage is shared between refresh and load-more:
 * getMore increments it before the request and steps it back when the page is empty or the request
 * fails, so the same page is requested again next time.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evlador.user.R;
import com.evlador.user.adapter.BalanceDetailAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BalanceDetailBean;
import com.evlador.user.model.BaseModel;
import com.evlador.user.toast.ToastUtils;

import java.util.List;

/**
 * 余额明细
 */

public class BalanceDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView backImg;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycleView;
    private BalanceDetailAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private MyScrollListener myScrollListener;
    /**
     * Last page requested; getRefresh resets it to 1 and getMore advances it.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_detail);
        initView();
        // Runs after initView because it uses refreshLayout and adapter, which are only assigned
        // there.
        getRefresh();
    }

    private void initView() {
        backImg = findViewById(R.id.backImg);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMine();
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        recycleView = findViewById(R.id.recyclerView);
        refreshLayout.setColorSchemeResources(R.color.themeColor);
        refreshLayout.setOnRefreshListener(this);

        myScrollListener = new MyScrollListener();
        recycleView.addOnScrollListener(myScrollListener);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(mLayoutManager);

        adapter = new BalanceDetailAdapter();
        recycleView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        //刷新
        getRefresh();
    }

    private void getRefresh() {
        // The spinner is shown by hand because this load can also start from onCreate, where no
        // pull gesture triggered it.
        refreshLayout.setRefreshing(true);
        currentPage = 1;
        RxRequestApi.getInstance().getBalanceDetail(currentPage).subscribe(new ProgressSubscriber<BaseModel<List<BalanceDetailBean>>>(this, false) {
            @Override
            public void onNext(BaseModel<List<BalanceDetailBean>> listBaseModel) {
                refreshLayout.setRefreshing(false);
                adapter.setNewData(listBaseModel.getData());
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The spinner is hidden on failure as well, so a failed refresh does not leave it
                // spinning.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void getMore() {
        currentPage++;
        RxRequestApi.getInstance().getBalanceDetail(currentPage).subscribe(new ProgressSubscriber<BaseModel<List<BalanceDetailBean>>>(this, false) {
            @Override
            public void onNext(BaseModel<List<BalanceDetailBean>> listBaseModel) {
                // An empty or null page means the end of the data. Example: page 4 comes back
                // empty, currentPage returns to 3, a toast is shown, and the next trigger asks for
                // page 4 again.
                if (listBaseModel != null && listBaseModel.getData().size() > 0) {
                    adapter.addData(listBaseModel.getData());
                } else {
                    if (currentPage > 0)
                        currentPage--;
                    ToastUtils.showToast(BalanceDetailActivity.this, "没有更多数据啦");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (currentPage > 0)
                    currentPage--;
            }
        });
    }

    class MyScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Holds the direction of the most recent onScrolled call; true only if that last step
         * moved the content down.
         */
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                // 当屏幕停止滚动时
                case RecyclerView.SCROLL_STATE_IDLE:
                    int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = mLayoutManager.getItemCount();
                    // Example: with 20 items, load-more fires when item 19 is fully visible and
                    // the last movement had dy > 0; reaching the end while scrolling up does not
                    // fire.
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        getMore();
                    }
                    break;
            }
        }

        // 当界面在滑动的时候
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                //大于0表示，正在向下滚动
                isSlidingToLast = true;
            } else {
                //小于等于0 表示停止或向上滚动
                isSlidingToLast = false;
            }
        }
    }
}
