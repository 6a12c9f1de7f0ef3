/*
 * Shows a paged list of articles for the area_id saved in shared preferences, with
 * pull-to-refresh, load-more at the bottom, like toggling and a tap to open the detail screen.
 * getRefresh resets to page 1 and replaces the list. getMore moves currentPage forward first and
 * moves it back on an empty reply or an error, so that page can be asked for again.
 * MyScrollListener calls getMore when scrolling stops with the last row fully visible after a
 * downward scroll.
 */
package com.evlador.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdavex.library.util.KSharedPUtil;
import com.evlador.user.R;
import com.evlador.user.adapter.GoodReadAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.ArticeEntity;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;

import java.util.List;

public class ArticeListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView article_rv;
    private LinearLayoutManager mLayoutManager;
    private MyScrollListener myScrollListener;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The number of the last page requested, starting at 1.
     */
    private int currentPage = 1;
    private GoodReadAdapter goodReadAdapter;
    private String area_id ="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artice_list);
        initView();
    }

    private void initView() {
        // Read once here, with "0" when the key is absent, so a later change to the stored area is
        // only seen when this screen is created again.
        area_id =KSharedPUtil.readString(this,"location_info","area_id","0");
        findViewById(R.id.shop_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.themeColor);
        refreshLayout.setOnRefreshListener(this);
        myScrollListener = new MyScrollListener();
        article_rv = findViewById(R.id.artice_rv);
        article_rv.addOnScrollListener(myScrollListener);
        mLayoutManager = new LinearLayoutManager(ArticeListActivity.this, RecyclerView.VERTICAL, false);
        article_rv.setLayoutManager(mLayoutManager);
        goodReadAdapter = new GoodReadAdapter();
        article_rv.setAdapter(goodReadAdapter);

        // A child click toggles the like: is_star 0 sends a like and any other value cancels it,
        // with status "1" in both cases.
        goodReadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // 点赞和取消点赞
                if (((ArticeEntity) adapter.getItem(position)).getIs_star() == 0)
                    like(((ArticeEntity) adapter.getItem(position)), position, "1");
                else
                    cancelLike(((ArticeEntity) adapter.getItem(position)), position, "1");
            }
        });
        // Opens the detail screen, passing the article id as a string extra "article_id".
        goodReadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int article_id = ((ArticeEntity) adapter.getItem(position)).getId();
                Intent intent = new Intent(ArticeListActivity.this, ArticleDetailActivity.class);
                intent.putExtra("article_id", "" + article_id);
                startActivity(intent);
            }
        });
        getRefresh();
    }
    /**
     * On success the row's star count becomes the clicked entity's count minus one (5 becomes 4)
     * and is_star becomes 0. The row is then redrawn with payload 1 instead of rebinding the whole
     * list.
     */
    private void cancelLike(ArticeEntity articeEntity, int pos, String status) {
        RxRequestApi.getInstance().cancelLike(articeEntity.getId() + "", status).subscribe(new ProgressSubscriber<BaseModel<String>>(ArticeListActivity.this, false) {
            @Override
            public void onNext(BaseModel<String> baseModel) {
                ToastUtils.showToast(ArticeListActivity.this, "点赞取消");
                goodReadAdapter.getData().get(pos).setStar(articeEntity.getStar() - 1);
                goodReadAdapter.getData().get(pos).setIs_star(0);
                goodReadAdapter.notifyItemChanged(pos, 1);
            }
        });
    }

    /**
     * Mirrors cancelLike: a count of 5 becomes 6 and is_star becomes 1.
     */
    private void like(ArticeEntity articeEntity, int pos, String status) {
        RxRequestApi.getInstance().like(articeEntity.getId() + "", status).subscribe(new ProgressSubscriber<BaseModel<String>>(ArticeListActivity.this, false) {
            @Override
            public void onNext(BaseModel<String> baseModel) {
                ToastUtils.showToast(ArticeListActivity.this, "点赞成功");
                goodReadAdapter.getData().get(pos).setStar(articeEntity.getStar() + 1);
                goodReadAdapter.getData().get(pos).setIs_star(1);
                goodReadAdapter.notifyItemChanged(pos, 1);
            }
        });
    }

    @Override
    public void onRefresh() {
        getRefresh();
    }

    private void getRefresh() {
        // The spinner is turned on here, so the first load started from initView shows it too.
        refreshLayout.setRefreshing(true);
        currentPage = 1;
        UserInfoEntity userInfoEntity=UserInfoEntity.getInstance().read();

        // "0" is sent as user_id when no user is stored or the stored user has no token.
        String user_id="0";
        if(userInfoEntity!=null&&userInfoEntity.getToken()!=null)
        {
            user_id=userInfoEntity.getId();
        }
        RxRequestApi.getInstance().getArtices(area_id,user_id,currentPage)
                .subscribe(new ProgressSubscriber<BaseModel<List<ArticeEntity>>>(ArticeListActivity.this, false) {
                    @Override
                    public void onNext(BaseModel<List<ArticeEntity>> listBaseModel) {
                        // Replaces the whole list; the spinner is turned off on success here and
                        // on error below.
                        goodReadAdapter.setNewData(listBaseModel.getData());
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * currentPage is raised before the request, so from page 2 this asks for page 3. An empty
     * reply or an error sets it back to 2.
     */
    private void getMore() {
        currentPage++;
        UserInfoEntity userInfoEntity=UserInfoEntity.getInstance().read();
        String user_id="0";
        if(userInfoEntity!=null&&userInfoEntity.getToken()!=null)
        {
            user_id=userInfoEntity.getId();
        }
        RxRequestApi.getInstance().getArtices(area_id,user_id,currentPage)
                .subscribe(new ProgressSubscriber<BaseModel<List<ArticeEntity>>>(ArticeListActivity.this, false) {
                    @Override
                    public void onNext(BaseModel<List<ArticeEntity>> listBaseModel) {
                        if (listBaseModel == null || listBaseModel.getData() == null || listBaseModel.getData().size() <= 0) {
                            // The > 0 check keeps the page number from going below zero.
                            if (currentPage > 0)
                                currentPage--;
                            ToastUtils.showToast(ArticeListActivity.this, "没有更多数据啦");
                        } else {
                            // New rows are appended after the existing ones.
                            goodReadAdapter.addData(listBaseModel.getData());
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
    /**
     * isSlidingToLast records whether the latest onScrolled moved down, and the idle callback uses
     * it so that an upward scroll ending at the bottom does not load more.
     */
    class MyScrollListener extends RecyclerView.OnScrollListener {


        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //获取最后一个完全显示的itemPosition
                int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // With 20 rows, load-more fires only when row 19 is the last fully visible one and
                // the latest scroll was downward.
                int totalItemCount = mLayoutManager.getItemCount();
                // 判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    //加载更多功能的代码
                    getMore();
                }

            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (dy > 0) {
                //大于0表示正在向下滚动
                isSlidingToLast = true;
            } else {
                //小于等于0表示停止或向上滚动
                isSlidingToLast = false;
            }

        }
    }
}
