/*
 * Lists stores that can serve the battery passed in the launch intent, loads them page by page
 * from the server, and lets the user pick one before opening a lease page. onCreate wires the
 * views and listeners, then calls onRefresh, which resets to page 1 and replaces the list; the
 * scroll listener calls getMore, which advances the page and appends to the list. Both requests
 * build the same parameter map from shared fields: coordinates, type, sort, page, model id, and
 * name only while searchMode is true. The sort dropdown, the search bar and the "location" event
 * each change those fields and then call onRefresh. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.obdavex.library.util.KSharedPUtil;
import com.obdavex.library.view.K_ClearEditText;
import com.evlador.user.R;
import com.evlador.user.adapter.ShopAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.BatteryInfoBean;
import com.evlador.user.model.DropItemBean;
import com.evlador.user.model.SelectStoreBean;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.CommonUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.DropPopWindow;
import com.evlador.user.weex.model.WeexPageParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SelectShopActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView backImg;
    private ImageView gpsIv;
    private TextView battery_name_tv;
    private TextView battery_model_tv;
    private TextView area_name_tv;
    private TextView sort_layout_distance_name_tv;
    private ImageView top_image_iv;
    private ImageView arrow_iv;
    private TextView comfirm_tv;
    private K_ClearEditText search_store_et;
    private TextView search_cancel;
    private LinearLayout ll_search_bg;
    /**
     * Coordinates sent with every store request; onCreate reads them from the "location_info"
     * preferences and getDataByLocation replaces them.
     */
    private String longitude;
    private String latitude;
    /**
     * Comes from the "batteryInfo" intent extra; its id is sent as model_id and passed to the
     * lease and map pages.
     */
    private BatteryInfoBean batteryInfoBean;
    private DropPopWindow popWindow;
    /**
     * Entries of the sort dropdown; onCreate fills them after wiring the listeners, so they are in
     * place before any click can open the popup.
     */
    private List<DropItemBean> mData = new ArrayList<>();
    private LinearLayout sort_layout_smart_ll;
    private LinearLayout sort_layout_distance_ll;
    private RelativeLayout sort_ll;
    private LinearLayout search_ll;
    private RecyclerView recycleView;
    private LinearLayoutManager manager;
    private ShopAdapter adapter;

    /**
     * Page last requested. onRefresh sets it to 1; getMore increments it before asking and steps
     * back on an empty result or an error, so the next scroll asks for the same page again.
     * Example: page 3 is loaded, a scroll asks for 4, the reply is empty, and the counter returns
     * to 3.
     */
    private int currentPage = 1;
    private SwipeRefreshLayout refreshLayout;
    private MyScrollListener myScrollListener;
    /**
     * The defaults type 2 and sort "0" match the dropdown entry that starts out selected.
     */
    private String sort = "0";
    private int type = 2;
    private WeexPageParams weexPageParams;
    /**
     * While true, requests include name; it is set by typing or by opening the search bar, and
     * cleared by emptying the field or by cancel.
     */
    private boolean searchMode;
    private String name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shop);
        EventBus.getDefault().register(this);
        longitude = KSharedPUtil.readString(this, "location_info", "longitude");
        latitude = KSharedPUtil.readString(this, "location_info", "latitude");

        batteryInfoBean = (BatteryInfoBean) getIntent().getSerializableExtra("batteryInfo");
        refreshLayout = findViewById(R.id.refreshLayout);
        search_store_et = findViewById(R.id.search_store_et);
        comfirm_tv = findViewById(R.id.comfirm_tv);
        top_image_iv = findViewById(R.id.top_image_iv);
        battery_name_tv = findViewById(R.id.battery_name_tv);
        battery_model_tv = findViewById(R.id.battery_model_tv);
        ll_search_bg = findViewById(R.id.ll_bg);
        backImg = findViewById(R.id.backImg);
        gpsIv = findViewById(R.id.gps);
        sort_layout_smart_ll = findViewById(R.id.sort_layout_smart_ll);
        sort_layout_distance_ll = findViewById(R.id.sort_layout_distance_ll);
        sort_layout_distance_name_tv = findViewById(R.id.sort_layout_distance_name_tv);
        arrow_iv = findViewById(R.id.sort_layout_distance_arrow_iv);
        area_name_tv = findViewById(R.id.area_name_tv);
        sort_ll = findViewById(R.id.select_sort_ll);
        search_ll = findViewById(R.id.select_search_ll);

        search_cancel = findViewById(R.id.search_cancel);
        search_store_et.setOnEditTextChangeListener(new K_ClearEditText.OnEditTextChangeListener() {
            @Override
            public void textSizes(int tSize, CharSequence tv, View view) {
                // Emptying the field leaves search mode and reloads the full list at once; any
                // other text only turns search mode on, and no request is sent until the search
                // key is pressed.
                if (tSize == 0) {
                    searchMode = false;
                    onRefresh();
                } else {
                    searchMode = true;
                }
            }

            @Override
            public void keyboardType(boolean state) {

            }
        });
        search_store_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; other actions return false so
                // the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // name keeps this value until the next search action, or until search mode is
                    // opened again, so a later refresh with searchMode true sends it again.
                    name = search_store_et.getText().toString().trim();
                    onRefresh();
                    return true;
                }
                return false;
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMine();
            }
        });
        comfirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 from the adapter means no row is checked, so the lease page cannot open
                // without a chosen store.
                if (adapter.getCheckedPosition() == -1) {
                    ToastUtils.showToast(SelectShopActivity.this, "请选择门店");
                } else {
                    weexPageParams = new WeexPageParams();
                    weexPageParams.setName("lease");
                    weexPageParams.setTitle("租赁详情");
                    weexPageParams.setBar("1");
                    weexPageParams.setUrl("https://weex.app.example/app/lease/index.weex");
                    JSONObject query = new JSONObject();
                    // The lease page receives the checked store item and the battery id as its
                    // query.
                    query.put("storeInfo", adapter.getItem(adapter.getCheckedPosition()));
                    query.put("id", batteryInfoBean.getId());
                    weexPageParams.setQuery(query);
                    IntentHelper.gotoWeexPage(SelectShopActivity.this, weexPageParams);
                }
            }
        });
        gpsIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoMap(SelectShopActivity.this, batteryInfoBean.getId());
            }
        });
        ll_search_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering search mode hides the confirm button and the sort bar and shows the
                // search bar. The list is not reloaded until a search or cancel. An earlier
                // search's name is dropped with its text.
                comfirm_tv.setVisibility(View.GONE);
                search_store_et.setText("");
                name = "";
                searchMode = true;
                search_store_et.setFocusable(true);
                search_store_et.setFocusableInTouchMode(true);
                search_store_et.requestFocus();
                CommonUtils.showOrHide(SelectShopActivity.this);
                sort_ll.setVisibility(View.GONE);
                search_ll.setVisibility(View.VISIBLE);
            }
        });
        search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the sort bar and the confirm button, leaves search mode, and
                // reloads the list without the name filter.
                comfirm_tv.setVisibility(View.VISIBLE);
                searchMode = false;
                sort_ll.setVisibility(View.VISIBLE);
                search_ll.setVisibility(View.GONE);
                onRefresh();
            }
        });
        sort_layout_smart_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoAreaCity(SelectShopActivity.this);
            }
        });
        sort_layout_distance_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow points up while the popup is open, and the dismiss listener turns it
                // back down.
                arrow_iv.setImageResource(R.mipmap.ic_arrow_asc);
                // The popup is built once and reused, so it keeps the same mData list; its
                // listeners are set again on each open.
                if (popWindow == null) {
                    popWindow = new DropPopWindow(SelectShopActivity.this, mData);
                }
                popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        arrow_iv.setImageResource(R.mipmap.ic_arrow_desc);
                    }
                });
                popWindow.showAsDropDown(sort_layout_distance_ll);
                popWindow.setOnItemClickListener(new DropPopWindow.OnItemClickListener() {
                    @Override
                    public void onItemClick(DropItemBean itemBean) {
                        // The chosen entry sets the label and the type/sort pair that every later
                        // request sends, then the list reloads from page 1.
                        sort_layout_distance_name_tv.setText(itemBean.getName());
                        if (itemBean.getId() == "1") {
                            type = 2;
                            sort = "0";
                        } else if (itemBean.getId() == "2") {
                            type = 3;
                            sort = "1";
                        } else {
                            type = 4;
                            sort = "1";
                        }
                        onRefresh();
                    }
                });
            }
        });

        recycleView = findViewById(R.id.recycleView);
        manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycleView.setLayoutManager(manager);
        adapter = new ShopAdapter();
        recycleView.setAdapter(adapter);
        // The confirm button is enabled only while the adapter reports a checked position.
        adapter.setCheckListener(new ShopAdapter.CheckStatusListener() {
            @Override
            public void check(Boolean check) {
                if (adapter.getCheckedPosition() != -1) {
                    comfirm_tv.setEnabled(true);
                } else {
                    comfirm_tv.setEnabled(false);
                }
            }
        });

        // The area label shows the stored tag name only when both stored coordinates are
        // non-empty.
        String lon = KSharedPUtil.readString(this, "location_info", "longitude");
        String lat = KSharedPUtil.readString(this, "location_info", "latitude");
        String tagName = KSharedPUtil.readString(this, "tagName_info", "tagName");
        if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
            area_name_tv.setText(tagName);
        }

        if (batteryInfoBean != null) {
            Glide.with(this).load(batteryInfoBean.getImage()).dontAnimate().into(top_image_iv);
            battery_name_tv.setText(batteryInfoBean.getBrand_name() + " " + batteryInfoBean.getName());
            battery_model_tv.setText(batteryInfoBean.getSingle_model());
        }

        // The first entry is marked selected to match the default type and sort.
        mData.add(new DropItemBean("1", "距离最近", true));
        mData.add(new DropItemBean("2", "评分最高", false));
        mData.add(new DropItemBean("3", "累计租赁", false));
        refreshLayout.setColorSchemeResources(R.color.themeColor);
        refreshLayout.setOnRefreshListener(this);
        myScrollListener = new MyScrollListener();
        recycleView.addOnScrollListener(myScrollListener);
        // Initial load, with the default sort and without a name filter.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Every refresh restarts paging at 1 and shows the spinner until the reply or an error
        // arrives.
        refreshLayout.setRefreshing(true);
        currentPage = 1;
        Map<String, String> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("type", type + "");
        map.put("sort", sort);
        // name goes into the map only in search mode, so a reload after cancel drops the filter
        // even though name keeps its text.
        if (searchMode) {
            map.put("name", name);
        }
        map.put("page", currentPage + "");
        map.put("model_id", batteryInfoBean.getId());
        RxRequestApi.getInstance().getSelectStore(map).subscribe(new ProgressSubscriber<BaseModel<List<SelectStoreBean>>>(this, false) {
            @Override
            public void onNext(BaseModel<List<SelectStoreBean>> listBaseModel) {
                adapter.resetStatus();
                refreshLayout.setRefreshing(false);
                // A non-empty result replaces the list and shows the confirm button. A null or
                // empty result shows the empty view, clears the list and hides the button.
                if (listBaseModel != null && listBaseModel.getData() != null && listBaseModel.getData().size() > 0) {
                    comfirm_tv.setVisibility(View.VISIBLE);
                    adapter.setNewData(listBaseModel.getData());
                } else {
                    adapter.setEmptyView(setEmptyView(R.mipmap.icon_search, "暂无搜索结果哦~"));
                    adapter.setNewData(null);
                    comfirm_tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error only the spinner stops; the list keeps what it showed before.
                super.onError(e);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Requests the page after currentPage with the same filters as onRefresh and appends the
     * result, so the list must already hold page 1 from onRefresh.
     */
    private void getMore() {
        currentPage++;
        Map<String, String> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("type", type + "");
        map.put("sort", sort);
        if (searchMode) {
            map.put("name", name);
        }
        map.put("page", currentPage + "");
        map.put("model_id", batteryInfoBean.getId());
        RxRequestApi.getInstance().getSelectStore(map).subscribe(new ProgressSubscriber<BaseModel<List<SelectStoreBean>>>(this, false) {
            @Override
            public void onNext(BaseModel<List<SelectStoreBean>> listBaseModel) {
                if (listBaseModel != null && listBaseModel.getData() != null && listBaseModel.getData().size() > 0) {
                    adapter.addData(listBaseModel.getData());
                } else {
                    // An empty page means there is nothing further, so the counter steps back and
                    // a toast tells the user.
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    ToastUtils.showToast(SelectShopActivity.this, "没有更多数据啦");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (currentPage > 0) {
                    currentPage--;
                }
            }
        });
    }

    /**
     * Handles "location"-tagged events on the main thread. The coordinates are read again from
     * preferences rather than from the event, and the event is ignored unless both are non-empty;
     * topName becomes the area label.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "location")
    private void getDataByLocation(String topName) {
        String lon = KSharedPUtil.readString(this, "location_info", "longitude");
        String lat = KSharedPUtil.readString(this, "location_info", "latitude");
        if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
            longitude = lon;
            latitude = lat;
            area_name_tv.setText(topName);
            onRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Triggers getMore only when scrolling stops with the last item completely visible and the
     * last movement was downward (dy > 0). Example: with 10 items, the last completely visible
     * position 9 equals 10 - 1, so getMore runs.
     */
    class MyScrollListener extends RecyclerView.OnScrollListener {
        boolean isSlidingToLast = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                // 获取最后一个完全显示的ItemPosition
                int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = manager.getItemCount();

                // 判断是否滚动到底部，并且是向下滑动
                if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                    //加载更多功能的代码
                    getMore();
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // isSlidingToLast holds the direction of the most recent scroll step only;
            // onScrollStateChanged reads it when the list settles.
            super.onScrolled(recyclerView, dx, dy);
            //dx用来判断横向滑动方向，dy用来判断纵向滑动方向
            if (dy > 0) {
                //大于0表示正在向上滑动
                isSlidingToLast = true;
            } else {
                //小于等于0表示停止或向下滑动
                isSlidingToLast = false;
            }
        }
    }

}
