/*
 * Shows a vertical list of service shops that is fetched page by page from getGoodServiceShop and
 * sorted by one of four columns. onCreate reads the location from shared preferences. A tap on a
 * column header goes through sortCategory, which flips that column's direction, restyles the four
 * headers, sets type and sort, and calls onRefresh. getRefresh goes back to page 1 and replaces
 * the adapter's data. MyScrollListener calls getMore when a downward scroll stops on the last
 * item, and getMore appends the next page. Both requests read type, sort, currentPage, longitude
 * and latitude at call time, so they always ask with the current sort.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdavex.library.util.KSharedPUtil;
import com.evlador.user.R;
import com.evlador.user.adapter.GoodServiceShopAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.GoodServiceShopEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.IntentHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优质服务网点
 */
public class GoodServiceShopActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;//刷新
    private ImageView shop_back_iv;

    /**
     * One arrow, label, underline and clickable row for each sort column, in the order smart,
     * distance, score, lease; each branch of sortCategory highlights one set and greys the other
     * three.
     */
    private ImageView smart_arrow_iv, distance_arrow_iv, socre_arrow_iv, lease_arrow_iv;
    private TextView smart_name_tv, distance_name_tv, socre_name_tv, lease_name_tv;
    private View smart_line, distance_line, socre_line, lease_line;
    private LinearLayout smart_ll, distance_ll, socre_ll, lease_ll;

    private RecyclerView good_service_shop_rv;
    private LinearLayoutManager mLayoutManager;
    private GoodServiceShopAdapter goodServiceShopAdapter;
    private MyScrollListener myScrollListener;

    /**
     * Column and direction of the current sort, written as "column.asc" or "column.desc".
     * sortCategory only compares it to decide whether a second click on the same column flips to
     * descending. Because it starts as "lease.asc", the first sortCategory(3) from initView
     * switches it to "lease.desc".
     */
    private String sortType = "lease.asc";//排序规则 升序=asc 降序=desc
    private String longitude;
    private String latitude;
    /**
     * Sent as the request's type; sortCategory writes the clicked column index plus one here.
     */
    private String type = "4";//1=智能 2=距离 3=服务 4=租价
    /**
     * Overwritten by sortCategory before the first request, which leaves it at "1" after the lease
     * toggle in initView.
     */
    private String sort = "1";//0=升序 1=降序
    /**
     * Page last requested. getRefresh resets it to 1, and getMore raises it before asking and
     * steps it back when the page is empty or fails.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_service_shop);
        // The location must be read before initView, because initView's sortCategory(3) already
        // sends the first request with these two values.
        longitude = KSharedPUtil.readString(this, "location_info", "longitude");
        latitude = KSharedPUtil.readString(this, "location_info", "latitude");
        // initView starts the first load itself, so the listeners attached afterwards only handle
        // later user actions.
        initView();
        initListener();
    }

    private void initListener() {
        refreshLayout.setColorSchemeResources(R.color.themeColor);
        refreshLayout.setOnRefreshListener(this);

        // Scrolling to the end of the list through this listener is what triggers getMore.
        myScrollListener = new MyScrollListener();
        good_service_shop_rv.addOnScrollListener(myScrollListener);

        //返回
        shop_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMine();
            }
        });
        //点击排序规则=智能
        smart_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortCategory(0);//0=智能
            }
        });
        //点击排序规则=距离
        distance_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortCategory(1);//1=距离
            }
        });
        //点击排序规则=评价
        socre_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortCategory(2);//2=评价
            }
        });
        //点击排序规则=租金
        lease_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortCategory(3);//3=租金
            }
        });

    }

    private void initView() {
        refreshLayout = findViewById(R.id.refreshLayout);
        shop_back_iv = findViewById(R.id.shop_back_iv);

        smart_arrow_iv = findViewById(R.id.sort_layout_smart_arrow_iv);
        distance_arrow_iv = findViewById(R.id.sort_layout_distance_arrow_iv);
        socre_arrow_iv = findViewById(R.id.sort_layout_score_arrow_iv);
        lease_arrow_iv = findViewById(R.id.sort_layout_lease_arrow_iv);

        smart_name_tv = findViewById(R.id.sort_layout_smart_name_tv);
        distance_name_tv = findViewById(R.id.sort_layout_distance_name_tv);
        socre_name_tv = findViewById(R.id.sort_layout_score_name_tv);
        lease_name_tv = findViewById(R.id.sort_layout_lease_name_tv);

        smart_line = findViewById(R.id.sort_layout_smart_line);
        distance_line = findViewById(R.id.sort_layout_distance_line);
        socre_line = findViewById(R.id.sort_layout_score_line);
        lease_line = findViewById(R.id.sort_layout_lease_line);

        smart_ll = findViewById(R.id.sort_layout_smart_ll);
        distance_ll = findViewById(R.id.sort_layout_distance_ll);
        socre_ll = findViewById(R.id.sort_layout_score_ll);
        lease_ll = findViewById(R.id.sort_layout_lease_ll);

        good_service_shop_rv = findViewById(R.id.good_shop_rv);

        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        good_service_shop_rv.setLayoutManager(mLayoutManager);

        goodServiceShopAdapter = new GoodServiceShopAdapter();
        good_service_shop_rv.setAdapter(goodServiceShopAdapter);
        //RecyclerView的Item的点击事件
        goodServiceShopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem returns the entry at the clicked position, and its numeric id is passed
                // to the detail screen as a string.
                GoodServiceShopEntity good_shop_entity = (GoodServiceShopEntity) adapter.getItem(position);
                int id = good_shop_entity.getId();
                //跳转到点击的店铺详情
                IntentHelper.gotoShopDetail(GoodServiceShopActivity.this, id + "");
            }
        });

        // Selects the lease column at startup. Since sortType starts as "lease.asc", this call
        // flips it to "lease.desc" with sort "1" and the descending arrow, then loads page 1.
        sortCategory(3);
    }

    //排序规则
    private void sortCategory(int column) {
        // A click toggles direction when the same column is already ascending; otherwise that
        // column starts ascending. Example: after "lease.desc", a click on distance finds sortType
        // is not "distance.asc", so it sets "distance.asc" and sort "0". A second click sets
        // "distance.desc" and sort "1", and a third goes back to ascending. Arrows of the other
        // columns keep their last image and are only greyed. Any column value other than 0 to 3
        // matches no case and changes nothing.
        switch (column) {
            case 0://点击智能排序
                if (sortType.equals("smart.asc")) {
                    sortType = "smart.desc";
                    // The sort field holds the value sent as "sort".
                    this.sort = "1";
                    smart_arrow_iv.setImageResource(R.mipmap.ic_arrow_desc);
                } else {
                    sortType = "smart.asc";
                    this.sort = "0";
                    smart_arrow_iv.setImageResource(R.mipmap.ic_arrow_asc);
                }

                smart_line.setVisibility(View.VISIBLE);
                distance_line.setVisibility(View.INVISIBLE);
                socre_line.setVisibility(View.INVISIBLE);
                lease_line.setVisibility(View.INVISIBLE);

                smart_name_tv.setTextColor(getResources().getColor(R.color.themeColor));
                distance_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                socre_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                lease_name_tv.setTextColor(getResources().getColor(R.color.textColor02));

                smart_arrow_iv.setColorFilter(getResources().getColor(R.color.themeColor));
                distance_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                socre_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                lease_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                // type must be set before onRefresh, because getRefresh reads it when it builds
                // the request.
                type = "1";
                onRefresh();
                break;
            case 1://点击距离排序
                if (sortType.equals("distance.asc")) {
                    sortType = "distance.desc";
                    this.sort = "1";
                    distance_arrow_iv.setImageResource(R.mipmap.ic_arrow_desc);
                } else {
                    sortType = "distance.asc";
                    this.sort = "0";
                    distance_arrow_iv.setImageResource(R.mipmap.ic_arrow_asc);
                }

                smart_line.setVisibility(View.INVISIBLE);
                distance_line.setVisibility(View.VISIBLE);
                socre_line.setVisibility(View.INVISIBLE);
                lease_line.setVisibility(View.INVISIBLE);

                smart_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                distance_name_tv.setTextColor(getResources().getColor(R.color.themeColor));
                socre_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                lease_name_tv.setTextColor(getResources().getColor(R.color.textColor02));

                smart_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                distance_arrow_iv.setColorFilter(getResources().getColor(R.color.themeColor));
                socre_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                lease_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                type = "2";
                onRefresh();
                break;
            case 2://点击评分排序
                if (sortType.equals("score.asc")) {
                    sortType = "score.desc";
                    this.sort = "1";
                    socre_arrow_iv.setImageResource(R.mipmap.ic_arrow_desc);
                } else {
                    sortType = "score.asc";
                    this.sort = "0";
                    socre_arrow_iv.setImageResource(R.mipmap.ic_arrow_asc);
                }
                smart_line.setVisibility(View.INVISIBLE);
                distance_line.setVisibility(View.INVISIBLE);
                socre_line.setVisibility(View.VISIBLE);
                lease_line.setVisibility(View.INVISIBLE);

                smart_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                distance_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                socre_name_tv.setTextColor(getResources().getColor(R.color.themeColor));
                lease_name_tv.setTextColor(getResources().getColor(R.color.textColor02));

                smart_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                distance_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                socre_arrow_iv.setColorFilter(getResources().getColor(R.color.themeColor));
                lease_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                type = "3";
                onRefresh();
                break;
            case 3://点击租金排序
                if (sortType.equals("lease.asc")) {
                    sortType = "lease.desc";
                    this.sort = "1";
                    lease_arrow_iv.setImageResource(R.mipmap.ic_arrow_desc);
                } else {
                    sortType = "lease.asc";
                    this.sort = "0";
                    lease_arrow_iv.setImageResource(R.mipmap.ic_arrow_asc);
                }

                smart_line.setVisibility(View.INVISIBLE);
                distance_line.setVisibility(View.INVISIBLE);
                socre_line.setVisibility(View.INVISIBLE);
                lease_line.setVisibility(View.VISIBLE);

                smart_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                distance_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                socre_name_tv.setTextColor(getResources().getColor(R.color.textColor02));
                lease_name_tv.setTextColor(getResources().getColor(R.color.themeColor));

                smart_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                distance_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                socre_arrow_iv.setColorFilter(getResources().getColor(R.color.textColor02));
                lease_arrow_iv.setColorFilter(getResources().getColor(R.color.themeColor));
                type = "4";
                onRefresh();
                break;
        }
    }

    //刷新列表数据
    private void getRefresh() {
        // Shows the spinner itself, since this is also reached from sortCategory and not only from
        // a pull gesture.
        refreshLayout.setRefreshing(true);
        // The page is reset before the map is built, so the request asks for page 1 and later
        // getMore calls continue from page 2.
        currentPage = 1;
        Map<String, String> map = new HashMap<>();
        map.put("longitude", longitude);//经度
        map.put("latitude", latitude);//纬度
        map.put("type", type);//类别：1=智能2=距离3=服务4=租价
        map.put("sort", sort);//0=升序1=降序
        map.put("page", currentPage + "");//页数
        RxRequestApi.getInstance().getGoodServiceShop(map)
                .subscribe(new ProgressSubscriber<BaseModel<List<GoodServiceShopEntity>>>(this, false) {
                    @Override
                    public void onNext(BaseModel<List<GoodServiceShopEntity>> listBaseModel) {
                        refreshLayout.setRefreshing(false);
                        // setNewData replaces the list instead of appending, so rows from a new
                        // sort never mix with rows from the previous one.
                        goodServiceShopAdapter.setNewData(listBaseModel.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The spinner is stopped on failure as well, otherwise it would keep
                        // spinning with no request outstanding.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    //加载数据
    private void getMore() {
        // The page is raised before the request so that the map carries the next page number. For
        // example, after a refresh currentPage is 1 and this call asks for page 2.
        currentPage++;
        Map<String, String> map = new HashMap<>();
        map.put("longitude", longitude);//经度
        map.put("latitude", latitude);//纬度
        map.put("type", type);//类别：1=智能2=距离3=服务4=租价
        map.put("sort", sort);//0=升序1=降序
        map.put("page", currentPage + "");//页数
        RxRequestApi.getInstance().getGoodServiceShop(map)
                .subscribe(new ProgressSubscriber<BaseModel<List<GoodServiceShopEntity>>>(this, false) {
                    @Override
                    public void onNext(BaseModel<List<GoodServiceShopEntity>> listBaseModel) {
                        // An empty page counts as the end of the list. The counter steps back so
                        // the next scroll to the bottom asks for the same page again. Example:
                        // page 3 comes back empty, currentPage returns to 2, and the next getMore
                        // asks for page 3 again.
                        if (listBaseModel != null && listBaseModel.getData().size() > 0) {
                            goodServiceShopAdapter.addData(listBaseModel.getData());
                        } else {
                            if (currentPage > 0) {
                                currentPage--;
                            }
                            ToastUtils.showToast(GoodServiceShopActivity.this, "没有更多数据啦");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed page is stepped back in the same way, so the next scroll to the
                        // bottom retries it.
                        if (currentPage > 0) {
                            currentPage--;
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Both pull-to-refresh and every column click end up here, and each restarts from page 1.
        getRefresh();
    }

    /**
     * Calls getMore once scrolling stops with the last item fully visible, and only if the latest
     * scroll movement was downward.
     */
    class MyScrollListener extends RecyclerView.OnScrollListener {
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 当不滚动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //获取最后一个完全显示的ItemPosition
                int lastVisibleItem = mLayoutManager.findLastCompletelyVisibleItemPosition();
                // Example: with 10 items, loading starts only when position 9 is the last
                // completely visible one.
                int totalItemCount = mLayoutManager.getItemCount();
                // 判断是否滚动到底部并且是向下滑动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    // 加载更多功能的代码
                    getMore();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the latest onScrolled call sets the flag, so a scroll whose last movement is
            // upward will not load more.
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
