/*
 * Shows one shop, whose id arrives as the intent extra "id". It loads the shop's detail and
 * comment tags, then pages through comments for the chosen tag. getDetail sends the stored
 * location with the id and keeps the reply in serviceEntity. The call, navigation and
 * battery-lease handlers read serviceEntity, so they depend on that reply having arrived. getTags
 * picks the first tag, and getComment loads comments for tag_id, moving currPage forward as the
 * scroll view reaches its bottom. The activity also receives the route-page callbacks for the
 * navigation button; every one of those is a no-op.
 */
package com.evlador.user.ui;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdavex.library.util.KSharedPUtil;
import com.m7.imkfsdk.utils.StatusBarUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.evlador.user.R;
import com.evlador.user.adapter.ShopCommentAdapter;
import com.evlador.user.adapter.ShopDetailBatteryAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.CommentEntity;
import com.evlador.user.model.SelectStoreBean;
import com.evlador.user.model.ShopDetailEntity;
import com.evlador.user.model.TagEntity;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.CommonUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.FlowLayout.FlowLayout;
import com.evlador.user.view.FlowLayout.TagAdapter;
import com.evlador.user.view.FlowLayout.TagFlowLayout;
import com.evlador.user.weex.model.WeexPageParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopDetailActivity extends BaseActivity implements INaviInfoCallback {

    private ImageView back_iv,shop_detail_call_iv;
    private NestedScrollView nsv;
    private TextView shop_detail_go_lease_tv,shop_detail_gps_tv,shop_detail_name_tv, shop_detail_score_tv, shop_detail_lease_count_tv, shop_detail_address_tv, shop_detail_distance_tv;
    private BGABanner banner;
    private RatingBar shop_detail_rating_rb;
    /**
     * Section holding the battery stock list; updateUI hides it when the shop has no stock
     * entries.
     */
    private RelativeLayout shop_detail_sku_rl;//商品
    private RecyclerView shop_detail_content_rv, shop_recycleview;
    private ShopCommentAdapter shopCommentAdapter;
    private ShopDetailBatteryAdapter batteryAdapter;
    /**
     * Null until the getDetail response arrives; updateUI and the call, navigation and lease-item
     * click handlers read it.
     */
    private ShopDetailEntity serviceEntity;
    /**
     * longitude and latitude come from shared preferences, detail_id from the intent, and tag_id
     * from getTags or a tag click; getComments receives tag_id as its filter.
     */
    private String longitude, latitude, detail_id, tag_id;
    private WeexPageParams weexPageParams;
    private TagFlowLayout mFlowLayout;
    private List<TagEntity> tagList;
    /**
     * 1-based comment page: reset to 1 on a fresh load, raised on load-more, and lowered again
     * when a later page comes back empty or fails.
     */
    private int currPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        StatusBarUtil.setTransparentForImageView(this, null);//覆盖顶部
        StatusBarUtil.setLightMode(this);//字体颜色
        tagList = new ArrayList<>();
        // Location must be read before initView, because initView ends in initData, whose
        // getDetail request sends these two values.
        longitude = KSharedPUtil.readString(this, "location_info", "longitude");
        latitude = KSharedPUtil.readString(this, "location_info", "latitude");
        detail_id = getIntent().getStringExtra("id");//商店id
        initView();
        // Runs after initView because it attaches a listener to shopCommentAdapter, which initView
        // creates.
        initListener();
    }

    private void initListener() {
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishMine();
            }
        });
        shop_detail_go_lease_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the battery-list web page with the bar flag "0"; no shop data is put into
                // the query.
                weexPageParams = new WeexPageParams();
                weexPageParams.setName("merchantStock");
                weexPageParams.setTitle("租赁电池");
                weexPageParams.setBar("0");
                weexPageParams.setUrl("https://user-weex-v3.app.example/app/batteryList/index.weex");
                IntentHelper.gotoWeexPage(ShopDetailActivity.this, weexPageParams);

            }
        });
        shop_detail_call_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for CALL_PHONE at runtime and dials the shop's mobile only once it is
                // granted; a denial does nothing.
                AndPermission.with(ShopDetailActivity.this)
                        .runtime()
                        .permission(Manifest.permission.CALL_PHONE)
                        .onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                IntentHelper.callPhone(ShopDetailActivity.this,serviceEntity.getMobile());
                            }
                        })
                        .onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                            }
                        })
                        .start();

            }
        });
        shop_detail_gps_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the detail response arrives are ignored because serviceEntity is
                // still null.
                if (serviceEntity!=null){
                    // Each coordinate is parsed from "" + value, so a null or non-numeric value
                    // throws, is swallowed, and leaves that coordinate at 0; "30.25" becomes
                    // 30.25f.
                    float latitude=0f,longitude=0f;
                    try {
                        latitude=Float.parseFloat(""+serviceEntity.getLat());
                    }catch (Exception e){
                    }
                    try {
                        longitude=Float.parseFloat(""+serviceEntity.getLng());
                    }catch (Exception e){
                    }
                    Poi endPoi = new Poi(serviceEntity.getService_name(), new LatLng(latitude, longitude), "");
                    if (null == endPoi) {
                        return;
                    }
                    // Only the end point is given, with no start point or waypoints and driving
                    // mode; this activity is passed as the callback receiver.
                    AmapNaviPage.getInstance().showRouteActivity(ShopDetailActivity.this,
                            new AmapNaviParams(null, null, endPoi, AmapNaviType.DRIVER), ShopDetailActivity.this);
                }
            }
        });
        shopCommentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int pos) {
                CommentEntity commentEntity = (CommentEntity) adapter.getItem(pos);
                // is_star 0 means the user has not liked the comment yet, so a tap likes it; any
                // other value cancels the like. "3" is passed through as the status argument.
                if (commentEntity.getIs_star() == 0) {
                    like(commentEntity, pos, "3");
                } else {
                    cancelLike(commentEntity, pos, "3");
                }

            }
        });

    }

    /**
     * On success it patches the row in place: praise becomes the passed entity's count minus one
     * (5 becomes 4) and is_star becomes 0. notifyItemChanged with payload 1 asks for a partial
     * rebind instead of a full redraw.
     */
    private void cancelLike(final CommentEntity commentEntity, final int pos, String status) {
        RxRequestApi.getInstance().cancelLike(commentEntity.getId() + "", status).subscribe(new ProgressSubscriber<BaseModel<String>>(this, false) {
            @Override
            public void onNext(BaseModel<String> baseModel) {
                ToastUtils.showToast(ShopDetailActivity.this, "点赞取消");
                shopCommentAdapter.getData().get(pos).setPraise(commentEntity.getPraise() - 1);
                shopCommentAdapter.getData().get(pos).setIs_star(0);
                shopCommentAdapter.notifyItemChanged(pos, 1);
            }
        });
    }

    /**
     * Mirror of cancelLike: on success praise goes up by one (5 becomes 6), is_star is set to 1,
     * and the row is refreshed with payload 1.
     */
    private void like(final CommentEntity commentEntity, final int pos, String status) {
        RxRequestApi.getInstance().like(commentEntity.getId() + "", status).subscribe(new ProgressSubscriber<BaseModel<String>>(this, false) {
            @Override
            public void onNext(BaseModel<String> baseModel) {
                ToastUtils.showToast(ShopDetailActivity.this, "点赞成功");
                shopCommentAdapter.getData().get(pos).setPraise(commentEntity.getPraise() + 1);
                shopCommentAdapter.getData().get(pos).setIs_star(1);
                shopCommentAdapter.notifyItemChanged(pos, 1);
            }
        });
    }

    private void initView() {
        back_iv = findViewById(R.id.back_shop_detail_iv);
        nsv = findViewById(R.id.shop_detail_nsv);
        shop_detail_sku_rl = findViewById(R.id.shop_detail_sku_rl);
        shop_detail_name_tv = findViewById(R.id.shop_detail_name_tv);
        shop_detail_score_tv = findViewById(R.id.shop_detail_score_tv);
        shop_detail_rating_rb = findViewById(R.id.shop_detail_rating_rb);
        shop_detail_lease_count_tv = findViewById(R.id.shop_detail_lease_count_tv);
        shop_detail_address_tv = findViewById(R.id.shop_detail_address_tv);
        shop_detail_distance_tv = findViewById(R.id.shop_detail_distance_tv);
        shop_detail_call_iv=findViewById(R.id.shop_detail_call_iv);
        shop_recycleview=findViewById(R.id.recyclerView);
        shop_detail_gps_tv=findViewById(R.id.shop_detail_gps_tv);
        shop_detail_go_lease_tv=findViewById(R.id.shop_detail_go_lease_tv);
        // Vertical list of the shop's lease batteries, filled by updateUI from serviceEntity.
        shop_recycleview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        batteryAdapter=new ShopDetailBatteryAdapter();
        shop_recycleview.setAdapter(batteryAdapter);
        batteryAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the row's go button reacts. It passes this shop's id, address, distance,
                // score, lease count and name as "storeInfo", plus the battery id as "id", to the
                // lease web page.
                if(view.getId()==R.id.hot_lease_item_go_tv){
                    ShopDetailEntity.LeaseStocksBean.BatteryBean batteryInfoBean = (ShopDetailEntity.LeaseStocksBean.BatteryBean) adapter.getItem(position);
                    weexPageParams=new WeexPageParams();
                    weexPageParams.setName("lease");
                    weexPageParams.setTitle("租赁详情");
                    weexPageParams.setBar("1");
                    weexPageParams.setUrl("https://user-weex-v3.app.example/app/lease/index.weex");
                    JSONObject query=new JSONObject();
                    SelectStoreBean bean=new SelectStoreBean();
                    bean.setId(serviceEntity.getId());
                    bean.setAddress(serviceEntity.getDetail_address());
                    bean.setDistance(serviceEntity.getDistance());
                    bean.setScore(serviceEntity.getScore());
                    bean.setLease_num(serviceEntity.getLease_payments_num());
                    bean.setService_name(serviceEntity.getService_name());
                    query.put("storeInfo",bean);
                    query.put("id",batteryInfoBean.getId());
                    weexPageParams.setQuery(query);
                    IntentHelper.gotoWeexPage(ShopDetailActivity.this,weexPageParams);
                }
            }
        });
        banner = findViewById(R.id.shop_detail_banner);
        // Fixed 1.6 aspect ratio for the banner; the slide picture URLs are set later in updateUI.
        banner.setAspectRatio(1.6f);
        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, @Nullable String model, int position) {

                // Each banner item is a URL string loaded by Glide; dontAnimate skips the
                // crossfade when slides are rebound.
                Glide.with(ShopDetailActivity.this).load(model).dontAnimate().into(itemView);

            }
        });
        shop_detail_content_rv = findViewById(R.id.shop_detail_content_rv);
        // Nested scrolling is off so the outer NestedScrollView does all the scrolling, which is
        // what lets its listener below detect the bottom for paging.
        shop_detail_content_rv.setNestedScrollingEnabled(false);
        shop_detail_content_rv.setHasFixedSize(true);
        shop_detail_content_rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        shopCommentAdapter = new ShopCommentAdapter();
        shop_detail_content_rv.setAdapter(shopCommentAdapter);
        mFlowLayout = findViewById(R.id.id_flowlayout);
        // At most one tag can be selected at a time.
        mFlowLayout.setMaxSelectCount(1);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tapped tag is made unclickable and all others clickable, so tapping the
                // selected tag again cannot deselect it or reload the same list.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (position == i) {
                        parent.getChildAt(i).setClickable(false);
                    } else {
                        parent.getChildAt(i).setClickable(true);
                    }
                }
                // A tag switch always restarts at page 1 and replaces the comment list.
                tag_id = "" + tagList.get(position).getKey();
                getComment(false);
                return true;
            }
        });

        nsv.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals content height minus viewport height:
                // content 3000 with viewport 1800 triggers at scrollY 1200. Each time the view
                // lands exactly there, one more page is requested.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    getComment(true);
                }
            }
        });
        initData();
    }


    /**
     * The two requests are started back to back and neither waits on the other; comments load only
     * after tags arrive.
     */
    private void initData() {
        getDetail();
        getTags();
    }

    private void getComment(final boolean loadMore) {
        if (loadMore){
            // Load-more moves to the next page; any other call resets to the first, e.g. 3 becomes
            // 4, while a tag change goes back to 1.
            currPage++;
        }else {
            currPage=1;
        }
        UserInfoEntity user = UserInfoEntity.getInstance().read();
        // Signed-out users, or users without a token, are sent as "0"; otherwise the stored user
        // id is sent.
        String user_id = "0";
        if (user != null && user.getToken() != null) {
            user_id = user.getId();
        }
        RxRequestApi.getInstance().getComments(detail_id, user_id, tag_id, currPage).subscribe(new ProgressSubscriber<BaseModel<List<CommentEntity>>>(this, false) {
            @Override
            public void onNext(BaseModel<List<CommentEntity>> baseModel) {
                if (!loadMore){
                    // A fresh load replaces whatever comments were shown, including the case where
                    // the new tag has none.
                    shopCommentAdapter.setNewData(baseModel.getData());
                }else {
                    if (baseModel.getData().size()>0){
                        shopCommentAdapter.addData(baseModel.getData());
                    }else {
                        // An empty later page undoes the increment, so the next bottom scroll asks
                        // for the same page again: 2 goes to 3, comes back empty, and returns to
                        // 2.
                        currPage--;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Rolls back a failed load-more so the page can be retried; a fresh load keeps
                // page 1.
                if (loadMore&&currPage>1){
                    currPage--;
                }
            }
        });

    }

    private void getTags() {
        RxRequestApi.getInstance().getTags(detail_id).subscribe(new ProgressSubscriber<BaseModel<List<TagEntity>>>(this, false) {
            @Override
            public void onNext(BaseModel<List<TagEntity>> baseModel) {
                // The reply replaces the empty list made in onCreate; the tag click handler
                // indexes into this list by position.
                tagList = baseModel.getData();
                if (tagList.size() > 0) {
                    // The first tag becomes the filter and its comments load, which matches
                    // setSelected below marking position 0 as initially selected.
                    tag_id = "" + tagList.get(0).getKey();
                    getComment(false);
                }
                mFlowLayout.setAdapter(new TagAdapter<TagEntity>(tagList) {

                    @Override
                    public View getView(FlowLayout parent, int position, TagEntity tagEntity) {
                        TextView tv = (TextView) LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.tv,
                                mFlowLayout, false);
                        // Label is the tag text followed by its count in parentheses, e.g. text
                        // "Fast" with count 12 shows "Fast(12)".
                        tv.setText(tagEntity.getText()+"("+tagEntity.getCount()+ ")");
                        return tv;
                    }

                    @Override
                    public boolean setSelected(int position, TagEntity t) {
                        // Only the first tag starts out checked, in line with the tag_id picked
                        // above.
                        return position == 0;

                    }
                });
            }
        });
    }

    private void getDetail() {
        // The request carries the user's stored longitude and latitude together with the shop id.
        Map<String, String> map = new HashMap<>();
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        map.put("id", detail_id);
        RxRequestApi.getInstance().getShopDetail(map).subscribe(new ProgressSubscriber<BaseModel<ShopDetailEntity>>(this, false) {
            @Override
            public void onNext(BaseModel<ShopDetailEntity> shopDetailEntityBaseModel) {
                serviceEntity = shopDetailEntityBaseModel.getData();
                // serviceEntity is assigned before updateUI, which reads every field from it.
                updateUI();
            }
        });
    }

    private void updateUI() {
        // Banner slides are the shop's picture URLs, with no tips text.
        banner.setData(serviceEntity.getSlide_picture(), null);
        shop_detail_name_tv.setText(serviceEntity.getService_name());
        shop_detail_score_tv.setText(serviceEntity.getScore());
        // The same score string is shown as text and parsed as the star rating, e.g. "4.5" shows
        // 4.5 stars.
        shop_detail_rating_rb.setRating(Float.parseFloat(serviceEntity.getScore()));
        shop_detail_lease_count_tv.setText("租赁：" + serviceEntity.getLease_payments_num());
        shop_detail_address_tv.setText(serviceEntity.getDetail_address());
        // The distance string is turned into a double, formatted by CommonUtils.convertNum, and
        // wrapped with the "距您" prefix and a "km" suffix.
        shop_detail_distance_tv.setText("距您" + CommonUtils.convertNum(Double.valueOf(serviceEntity.getDistance())) + "km");
        // The battery section is shown only when the lease stock list exists and has entries;
        // otherwise the whole section is hidden and the adapter stays empty.
        if (serviceEntity.getLease_stocks()!=null&&serviceEntity.getLease_stocks().getList()!=null&&serviceEntity.getLease_stocks().getList().size()>0){
            batteryAdapter.setNewData(serviceEntity.getLease_stocks().getList());
        }else {
            shop_detail_sku_rl.setVisibility(View.GONE);
        }
    }

    /**
     * This and the callbacks below are required by INaviInfoCallback; the activity ignores every
     * navigation event.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onExitPage(int i) {

    }

    @Override
    public void onStrategyChanged(int i) {

    }

    /**
     * Returning null here and in the other view hooks means no custom view is supplied to the
     * route page.
     */
    @Nullable
    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Nullable
    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    @Nullable
    @Override
    public View getCustomMiddleView() {
        return null;
    }
}
