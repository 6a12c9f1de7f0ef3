/*
 * Lists the user's service comments page by page in a RecyclerView, with pull-to-refresh and
 * load-more on scroll. getRefresh resets currentPage to 1 and replaces the adapter's data, showing
 * an empty view when the first page has nothing, while getMore advances currentPage and appends
 * the next page. MyScrollListener calls getMore when scrolling stops on the last item after a
 * downward drag. Both requests share currentPage: getMore increments it before asking and rolls it
 * back on an empty page or an error, so the next attempt asks for the same page again.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evlador.user.R;
import com.evlador.user.adapter.MyCommentAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.MyServiceCommentBean;
import com.evlador.user.toast.ToastUtils;

import java.util.List;

public class MyCommentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    private ImageView backImg;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recycleView;
    private LinearLayoutManager mLayoutManager;
    private MyScrollListener myScrollListener;
    private MyCommentAdapter adapter;
    /**
     * One-based number of the last page asked for; after a failed or empty load-more it falls back
     * to the last page that returned data.
     */
    private int currentPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        initView();
    }

    @Override
    public void onRefresh() {
        getRefresh();
    }

    private void getRefresh(){
        // The spinner is switched on here because getRefresh also runs from initView, not only
        // from a pull gesture; onNext and onError both switch it off.
        refreshLayout.setRefreshing(true);
        currentPage = 1;
        RxRequestApi.getInstance().getMyServiceComment(currentPage).subscribe(new ProgressSubscriber<BaseModel<List<MyServiceCommentBean>>>(MyCommentActivity.this,false){
            @Override
            public void onNext(BaseModel<List<MyServiceCommentBean>> listBaseModel) {
                refreshLayout.setRefreshing(false);
                // A null model, null data or an empty list all count as no comments, so the empty
                // view is set and null is passed as the new data.
                if (listBaseModel == null || listBaseModel.getData() == null || listBaseModel.getData().size() <= 0){
                    adapter.setEmptyView(setEmptyView(R.mipmap.icon_no_comment,"您当前没有评价哦～"));
                    adapter.setNewData(null);
                }else{
                    adapter.setNewData(listBaseModel.getData());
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
        // Example: with pages 1 and 2 loaded, currentPage is 2 and this asks for 3; if page 3
        // comes back empty it returns to 2 and the toast says there is no more data.
        currentPage ++;
        RxRequestApi.getInstance().getMyServiceComment(currentPage).subscribe(new ProgressSubscriber<BaseModel<List<MyServiceCommentBean>>>(MyCommentActivity.this,false) {
            @Override
            public void onNext(BaseModel<List<MyServiceCommentBean>> listBaseModel) {
                if (listBaseModel == null || listBaseModel.getData() == null || listBaseModel.getData().size() <= 0){
                    if (currentPage > 0 ){
                        currentPage --;
                    }
                    ToastUtils.showToast(MyCommentActivity.this,"没有更多数据啦");
                }else{
                    adapter.addData(listBaseModel.getData());
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Rolling back on error as well means the failed page is asked for again on the
                // next scroll to the bottom.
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
        adapter = new MyCommentAdapter();
        recycleView.setAdapter(adapter);
        // The first load runs last, after the adapter exists, because onNext writes into the
        // adapter.
        getRefresh();
    }

    /**
     * Triggers load-more; isSlidingToLast records whether the most recent scroll delta moved
     * toward the end of the list.
     */
    class MyScrollListener extends RecyclerView.OnScrollListener{
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // getMore runs only when all three hold: scrolling has stopped, the last completely
            // visible position equals itemCount - 1, and the last delta was downward. Example:
            // with 10 items, position 9 fully visible after an upward finger drag loads the next
            // page.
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
            // Every onScrolled call overwrites the flag, so only the direction of the final
            // movement before scrolling stops counts.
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
