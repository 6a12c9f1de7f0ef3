/*
 * Lists the interactions the user has joined, page by page, in a RecyclerView with pull-to-refresh
 * and load-more on scroll. getRefresh asks getMyJoinComment for page 1 and replaces joinAdapter's
 * data, or sets an empty view when nothing comes back, while getMore asks for the next page and
 * appends it. MyScrollListener fires getMore when scrolling stops on the last item after a
 * downward drag. currentPage is shared between the two: getMore bumps it before the request and
 * undoes the bump on an empty result or an error.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evlador.user.R;
import com.evlador.user.adapter.MyJoinAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.MyCommentBean;
import com.evlador.user.toast.ToastUtils;

import java.util.List;

public class MyJoinActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private ImageView backImg;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycleView;
    private LinearLayoutManager mLayoutManager;
    private MyScrollListener myScrollListener;
    private MyJoinAdapter joinAdapter;
    /**
     * One-based page counter; it is reset to 1 by every refresh and lowered again when a load-more
     * returns nothing or fails.
     */
    private int currentPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_join);
        initView();
    }

    @Override
    public void onRefresh() {
        getRefresh();
    }

    private void getRefresh(){
        // The spinner is set explicitly because the initial load from initView starts without a
        // pull gesture; both onNext and onError clear it.
        refreshLayout.setRefreshing(true);
        currentPage = 1;
        RxRequestApi.getInstance().getMyJoinComment(currentPage).subscribe(new ProgressSubscriber<BaseModel<List<MyCommentBean>>>(MyJoinActivity.this,false){
            @Override
            public void onNext(BaseModel<List<MyCommentBean>> listBaseModel) {
                refreshLayout.setRefreshing(false);
                // A null model, null data and an empty list are all treated as no joined
                // interactions, so the empty view is set and null is passed as the data.
                if (listBaseModel == null || listBaseModel.getData() == null || listBaseModel.getData().size() <= 0){
                    joinAdapter.setEmptyView(setEmptyView(R.mipmap.icon_no_join,"您当前没有参与互动哦～"));
                    joinAdapter.setNewData(null);
                }else{
                    joinAdapter.setNewData(listBaseModel.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void getMore(){
        // Example: after a refresh currentPage is 1 and this asks for page 2; an empty page 2 puts
        // it back to 1 and shows the no-more-data toast, so a later scroll asks for page 2 again.
        currentPage ++;
        RxRequestApi.getInstance().getMyJoinComment(currentPage).subscribe(new ProgressSubscriber<BaseModel<List<MyCommentBean>>>(MyJoinActivity.this,false) {
            @Override
            public void onNext(BaseModel<List<MyCommentBean>> listBaseModel) {
                if (listBaseModel == null || listBaseModel.getData() == null || listBaseModel.getData().size() <= 0){
                    if (currentPage > 0 ){
                        currentPage --;
                    }
                    ToastUtils.showToast(MyJoinActivity.this,"没有更多数据啦");
                }else{
                    joinAdapter.addData(listBaseModel.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The same rollback on error keeps the counter at the last page that actually
                // loaded.
                if (currentPage > 0 ){
                    currentPage --;
                }
            }
        });
    }

    private void initView(){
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
        joinAdapter = new MyJoinAdapter();
        recycleView.setAdapter(joinAdapter);
        // Runs after joinAdapter is set, because the response handler writes into the adapter.
        getRefresh();
    }

    /**
     * Load-more trigger; isSlidingToLast holds the direction of the latest onScrolled delta.
     */
    class MyScrollListener extends RecyclerView.OnScrollListener{
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Loads more only when scrolling is idle, the last completely visible position is
            // itemCount - 1 and the last movement was toward the end; for example, 20 items with
            // position 19 fully shown after an upward drag requests the next page.
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                //判断是否滚动到底部
                if (lastVisibleItem == totalItemCount - 1) {
                    //加载更多功能的代码

                    if (isSlidingToLast == true){
                        //上拉加载数据
                        getMore();

                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Each callback replaces the flag, so a final upward or zero delta before stopping
            // blocks load-more even at the bottom.
            if (dy>0){
                //大于0表示，正在向下滚动
                isSlidingToLast = true;
            }else{
                //小于等于0 表示停止或向上滚动
                isSlidingToLast = false;
            }

        }
    }
}
