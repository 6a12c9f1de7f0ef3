/*
 * Drives the home screen. It asks for runtime permissions, gets a one-shot location fix from the
 * AMap client or falls back to coordinates saved through KSharedPUtil, and with that position
 * requests nearby service points, recommended shops, the top banner and a middle ad. Nearby points
 * are held in serviceEntities and shown on a mostly static map by setMarker(), which reconciles
 * markerList against that list instead of clearing the map. Position is shared through locLatLng
 * and the saved "location_info" and "tagName_info" entries, and the "location" event reloads from
 * those entries. initView() must run first, because the map it sets up calls activate(), which
 * creates the locationClient that the permission callbacks start; lazyLoad() separately fetches
 * the hot lease list and the red dot.
 */
package com.evlador.user.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdavex.library.util.KSharedPUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.evlador.user.R;
import com.evlador.user.adapter.GoodServiceShopAdapter;
import com.evlador.user.adapter.HotLeaseAdapter;
import com.evlador.user.adapter.InfoWinAdapter;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.jpush.ReceiverHelper;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.GoodServiceShopEntity;
import com.evlador.user.model.HomeStoreBean;
import com.evlador.user.model.HotLeaseBatteryEntity;
import com.evlador.user.model.MessageCountBean;
import com.evlador.user.model.ServiceEntity;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.ADManager;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.ScreenUtils;
import com.evlador.user.view.CustomRoundImageView;
import com.evlador.user.weex.model.WeexPageParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Serves as the map's LocationSource, so the map hands it the listener that draws the location
 * icon. It also receives AMap fixes, and map and marker clicks, and both kinds of click open the
 * map screen.
 */
public class HomeFragment extends LazyFragment implements LocationSource, AMapLocationListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private static final int RC_LOCATION_PERM = 124;
    private static HomeFragment instance;
    private TextureMapView mapView;
    private AMap aMap;
    /**
     * Set by activate() and cleared by deactivate(). onLocationChanged() drops every fix while it
     * is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption clientOption;
    /**
     * Built lazily in activate() with a one-shot, high-accuracy option and started only from the
     * permission callbacks. deactivate() and onDestroy() stop it, release it and set it back to
     * null.
     */
    private AMapLocationClient locationClient;

    /**
     * Alpha 0 makes both colors fully transparent, so the accuracy circle around the location icon
     * shows no visible border or fill.
     */
    private static final int STROKE_COLOR = Color.argb(0, 0, 0, 0);
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 0);

    /**
     * Last known user position, taken from a fresh fix or from saved coordinates. The camera
     * animates to it only when it is set, so a nearby-service response that arrives before any
     * position leaves the camera where it is.
     */
    private LatLng locLatLng;
    private ImageView home_kefu_iv, home_message_iv, iv_red_dot;
    private TextView home_more_shop_tv, home_service_shop_count_tv, top_area_city_tv;
    private BGABanner banner;
    private ImageView middle_iv;
    private AdEntityNew middleBannerEntity;
    private LinearLayout home_middle_image_ll;

    private InfoWinAdapter infoWinAdapter;
    private PopupWindow popupWindow;
    private RelativeLayout home_top_bar_rl;

    private RecyclerView hot_lease_rv, good_service_shop_rv;
    private HotLeaseAdapter hotLeaseAdapter;
    private GoodServiceShopAdapter goodServiceShopAdapter;
    /**
     * Starts at 14 and is replaced by the zoom level that each nearby-service response carries.
     */
    private int zoom_level = 14;
    private WeexPageParams weexPageParams;
    /**
     * Markers currently on the map, kept in step with serviceEntities by setMarker(). A marker and
     * an entity count as the same only when their coordinates are exactly equal.
     */
    private List<Marker> markerList;
    private List<ServiceEntity> serviceEntities;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Registration is needed for the "location" and "updateMsg" subscribers below to receive
        // events; onDestroy() undoes it.
        EventBus.getDefault().register(this);
        markerList = new ArrayList<>();
        serviceEntities = new ArrayList<>();
        top_area_city_tv = findViewById(R.id.top_area_city_tv);
        home_message_iv = findViewById(R.id.home_message_iv);
        home_middle_image_ll = findViewById(R.id.home_middle_image_ll);

        iv_red_dot = findViewById(R.id.iv_tab3_red_dot);

        home_kefu_iv = findViewById(R.id.home_kefu_iv);
        home_top_bar_rl = findViewById(R.id.home_top_bar_rl);
        home_more_shop_tv = findViewById(R.id.home_more_shop_tv);
        home_service_shop_count_tv = findViewById(R.id.home_service_shop_count_tv);
        banner = findViewById(R.id.banner);
        banner.setAspectRatio(2.25f);
        banner.setAdapter(new BGABanner.Adapter<CustomRoundImageView, AdEntityNew>() {
            @Override
            public void fillBannerItem(BGABanner banner, CustomRoundImageView itemView, @Nullable AdEntityNew model, int position) {
                // Each banner page loads its ad's picture URL through Glide, with no fade-in
                // animation.
                Glide.with(mActivity).load(model.getPicture()).dontAnimate().into(itemView); // 加载图片
            }
        });
        banner.setDelegate(new BGABanner.Delegate<CustomRoundImageView, AdEntityNew>() {
            @Override
            public void onBannerItemClick(BGABanner banner, CustomRoundImageView itemView, @Nullable AdEntityNew model, int position) {
                // Only ads that carry an action respond to a tap, and ReceiverHelper.sliderType
                // picks the destination from that action.
                if (model.getAction() != null) {
                    ReceiverHelper.sliderType(mActivity, model.getAction());
                }
            }
        });
        middle_iv = findViewById(R.id.middle_iv);

        hot_lease_rv = findViewById(R.id.hot_lease_rv);
        // Nested scrolling is turned off so this list does not take part in the scrolling of the
        // enclosing layout; the shop list below does the same.
        hot_lease_rv.setNestedScrollingEnabled(false);
        hot_lease_rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper makes the horizontal list settle on one item at a time, like a pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(hot_lease_rv);
        hotLeaseAdapter = new HotLeaseAdapter();
        hot_lease_rv.setAdapter(hotLeaseAdapter);

        good_service_shop_rv = findViewById(R.id.good_service_shop_rv);
        good_service_shop_rv.setNestedScrollingEnabled(false);
        good_service_shop_rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        goodServiceShopAdapter = new GoodServiceShopAdapter();
        good_service_shop_rv.setAdapter(goodServiceShopAdapter);

        mapView = findViewById(R.id.home_map_view);
        // TextureMapView needs the fragment lifecycle passed on to it: onCreate here, then
        // onResume, onPause, onSaveInstanceState and onDestroy in the matching callbacks below.
        mapView.onCreate(savedInstanceState);

        // The order matters: initMap() enables my-location, which leads to activate() creating
        // locationClient, and checkPermission() calls startLocation() on it. initListener() also
        // needs the adapters that were built above.
        initMap();
        initListener();
        checkPermission();
    }

    /**
     * Requests location, camera and storage permissions together. If all are granted, a one-shot
     * fix starts and its result arrives in onLocationChanged(). If location is refused, the saved
     * coordinates are used when present; otherwise the user is sent to pick an area.
     */
    private void checkPermission() {
        AndPermission.with(mActivity)
                .runtime()
                .permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        locationClient.startLocation();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // Location itself allowed, only the camera or storage refused: locate as
                        // when all are granted.
                        if (!data.contains("android.permission.ACCESS_FINE_LOCATION")) {
                            locationClient.startLocation();
                            return;
                        }
                        // Fallback for a refused location permission: reuse the coordinates and
                        // city name saved by an earlier successful fix or area choice.
                        String lon = KSharedPUtil.readString(mActivity, "location_info", "longitude");
                        String lat = KSharedPUtil.readString(mActivity, "location_info", "latitude");
                        String tagName = KSharedPUtil.readString(mActivity, "tagName_info", "tagName");
                        if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat)) {
                            // No saved position exists, so the user goes to the area picker and no
                            // data is requested here.
                            IntentHelper.gotoAreaCity(mActivity);
                        } else {
                            top_area_city_tv.setText(tagName);
                            // The saved strings are parsed with Double.parseDouble, so any text
                            // that is not a number throws NumberFormatException at this point.
                            locLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                            getServiceNearBy(lon, lat);
                            getGoodService(lon, lat);
                            getBanner();
                            getMiddleAd();
                        }
                    }
                }).start();
    }

    /**
     * Runs on the main thread when an event tagged "location" is posted with a display name. It
     * reloads all position-based data from the saved coordinates and returns early when either one
     * is missing. Unlike a fresh fix, it writes no area_id, so the banner and middle ad use
     * whichever area_id is already stored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "location")
    private void getDataByLocation(String topName) {
        String lon = KSharedPUtil.readString(mActivity, "location_info", "longitude");
        String lat = KSharedPUtil.readString(mActivity, "location_info", "latitude");
        if (TextUtils.isEmpty(lon) || TextUtils.isEmpty(lat)) {
            return;
        }
        top_area_city_tv.setText(topName);
        locLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        getServiceNearBy(lon, lat);
        getGoodService(lon, lat);
        getBanner();
        getMiddleAd();
    }

    /**
     * Requests the service points near lng/lat, both passed as text. It then animates the camera
     * to locLatLng at the server's zoom over 350 ms, updates the shop-count label and redraws the
     * markers.
     */
    private void getServiceNearBy(String lng, String lat) {
        RxRequestApi.getInstance().serviceNearby(lng, lat).subscribe(new ProgressSubscriber<BaseModel<List<ServiceEntity>>>(mActivity, false) {
            @Override
            public void onNext(BaseModel<List<ServiceEntity>> serviceBaseModel) {
                // A null response leaves the list and markers unchanged. Otherwise serviceEntities
                // is replaced, by an empty list for null data (no shops near), and setMarker()
                // brings the map in line with it.
                if (serviceBaseModel != null) {
                    serviceEntities = serviceBaseModel.getData() != null ? serviceBaseModel.getData() : new ArrayList<ServiceEntity>();
                    if (locLatLng != null) {
                        zoom_level = serviceBaseModel.getZoom_level();
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locLatLng, zoom_level), 350, null);
                    }
                    // The count comes from the replaced list, so an empty or null response shows a
                    // count of 0.
                    home_service_shop_count_tv.setText("共" + serviceEntities.size() + "家门店");
                    home_service_shop_count_tv.setText("共" + serviceEntities.size() + "家门店");
                    setMarker();
                }
            }
        });
    }

    /**
     * Wires the taps. The area label opens the area picker, "more" and each shop row open shop
     * screens, and the count label opens the map. The service icon opens the consultation screen,
     * the middle ad and the hot-lease button open their targets, and the message icon opens the
     * message list, or the login screen when there is no user.
     */
    private void initListener() {
        top_area_city_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoAreaCity(mActivity);
            }
        });
        home_more_shop_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoGoodShop(mActivity);
            }
        });

        home_service_shop_count_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoMap(mActivity, "");
            }
        });

        home_kefu_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //咨询门店
                IntentHelper.gotoYSFAct(mActivity);
            }
        });
        middle_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // middleBannerEntity stays null until getMiddleAd() has received at least one ad,
                // so a tap before that does nothing.
                if (middleBannerEntity != null) {
                    weexPageParams = new WeexPageParams();
                    if (null != middleBannerEntity.getAction()) {
                        ReceiverHelper.sliderType(mActivity, middleBannerEntity.getAction());
                    }
                }
            }
        });
        hotLeaseAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the item's go button responds. It opens the battery list page with the
                // tapped battery's id as its query; for example, a battery with id 7 produces the
                // query {"id":7}.
                if (view.getId() == R.id.hot_lease_item_go_tv) {
                    weexPageParams = new WeexPageParams();
                    weexPageParams.setName("batteryList");
                    weexPageParams.setTitle("租赁电池");
                    weexPageParams.setBar("0");
                    weexPageParams.setUrl("https://user-weex-v3.app.example/app/batteryList/index.weex");
                    JSONObject query = new JSONObject();
                    query.put("id", ((HotLeaseBatteryEntity) adapter.getItem(position)).getId());
                    weexPageParams.setQuery(query);
                    IntentHelper.gotoWeexPage(mActivity, weexPageParams);
                }
            }
        });
        goodServiceShopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                int id = ((GoodServiceShopEntity) adapter.getItem(position)).getId();
                // The shop id is passed as a string, so id 12 becomes "12".
                IntentHelper.gotoShopDetail(mActivity, "" + id);
            }
        });
        home_message_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the message list is not opened, and the login screen is
                // shown instead.
                if (IntentHelper.hasUser()) {
                    IntentHelper.gotoMessageListAct(mActivity);
                } else {
                    IntentHelper.gotoLogin(mActivity);
                }
            }
        });
    }

    /**
     * Shows the shop hint popup and closes it after five seconds. The timer ticks every second,
     * but only onFinish acts. Nulling popupWindow lets showPopupWindow() build a fresh popup on
     * the next call.
     */
    private void showWarmView() {
        showPopupWindow();

        CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        };
        countDownTimer.start();
    }

    //显示门店提示弹窗
    private void showPopupWindow() {
        // A popup is built and shown only when none exists, so a call made while one is still
        // showing does nothing.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.view_shop, null);
            ImageView map_service_go_iv = contentView.findViewById(R.id.map_service_go_iv);
            map_service_go_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(mActivity, "点击了跳转");
                }
            });
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(false);
            // The last focus setting wins over the true passed to the constructor. With no focus
            // and no dismissal on outside touches, the screen underneath keeps taking input, and
            // only the timer in showWarmView() closes the popup.
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            // The popup drops down 50 px below the top bar.
            popupWindow.showAsDropDown(home_top_bar_rl, 0, 50);
        }
    }

    /**
     * Locks the map into a static view. Every gesture and every built-in control is turned off, so
     * map and marker taps are the only input, and both lead to the map screen.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Registering this fragment as the location source makes the map call activate() and
        // deactivate() on it.
        aMap.setLocationSource(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);

        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setAllGesturesEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-50);

        setLocationStyle();

        // My-location is enabled only after the source and the style are set, so the map already
        // uses this fragment's activate() and the custom icon.
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        // setMarker() fills this adapter with the first shop's distance before showing that shop's
        // info window.
        infoWinAdapter = new InfoWinAdapter(mActivity);
        aMap.setInfoWindowAdapter(infoWinAdapter);
    }

    private void setLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(
                R.mipmap.icon_map_location));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(myLocationStyle);

        myLocationStyle.showMyLocation(false);
    }

    //给当前地图添加marker点
    private void setMarker() {
        for (int i = 0; i < markerList.size(); i++) {
            LatLng oneLatlng = markerList.get(i).getPosition();
            boolean isHasLatlng = false;
            for (int j = 0; j < serviceEntities.size(); j++) {
                ServiceEntity serviceEntity = serviceEntities.get(j);
                double lat = 0;
                double lng = 0;
                // A value that fails to parse stays 0, and the check below treats 0 as having no
                // position.
                try {
                    lat = Double.parseDouble(serviceEntity.getLat());
                } catch (Exception e) {

                }
                try {
                    lng = Double.parseDouble(serviceEntity.getLng());
                } catch (Exception e) {

                }
                if (lat != 0 && lng != 0) {
                    if (oneLatlng.latitude == lat && oneLatlng.longitude == lng) {
                        isHasLatlng = true;
                        break;
                    }
                }
            }
            if (isHasLatlng == false) {
                markerList.get(i).destroy();
                markerList.remove(i);
                // After removal, the next marker shifts into index i, so i steps back to keep that
                // marker from being skipped.
                --i;
            }
        }

        for (int i = 0; i < serviceEntities.size(); i++) {
            ServiceEntity serviceEntity = serviceEntities.get(i);
            double lat = 0;
            double lng = 0;
            try {
                lat = Double.parseDouble(serviceEntity.getLat());
            } catch (Exception e) {

            }
            try {
                lng = Double.parseDouble(serviceEntity.getLng());
            } catch (Exception e) {

            }
            if (lat != 0 && lng != 0) {
                boolean isHasLatlng = false;
                for (int j = 0; j < markerList.size(); j++) {
                    LatLng oneLatlng = markerList.get(j).getPosition();
                    if (oneLatlng.latitude == lat && oneLatlng.longitude == lng) {
                        isHasLatlng = true;
                        break;
                    }
                }
                if (isHasLatlng == false) {
                    LatLng latLng = new LatLng(lat, lng);
                    Marker marker = null;
                    // The first entity in the list gets the big icon, shows its info window with
                    // its distance and sits above the others at z-index 1000. This applies only
                    // when the entity needs a new marker, so a marker kept from an earlier call is
                    // not restyled, and if entity 0 has no valid position, no marker gets the big
                    // icon.
                    if (i == 0) {
                        marker = aMap.addMarker(setMarkerViewOptions(latLng, true));
                        infoWinAdapter.updateContent(serviceEntity.getDistance());
                        marker.showInfoWindow();
                        marker.setZIndex(1000);
                    } else {
                        marker = aMap.addMarker(setMarkerViewOptions(latLng, false));
                    }
                    // The marker's own position is stored as its attached object.
                    marker.setObject(latLng);
                    markerList.add(marker);
                }
            }
        }
    }

    /**
     * isClose chooses between the big and the small battery icon. The anchor (0.2222, 1.0) puts
     * the marker's point on its bottom edge, about 22% of the way in from the left.
     */
    private MarkerOptions setMarkerViewOptions(LatLng latLng, boolean isClose) {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);
        if (isClose) {
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.icon_battery_nearby_big)));
        } else {
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.icon_battery_nearby_small)));
        }
        // 设置marker平贴地图效果
        markerOption.setFlat(false);
        markerOption.anchor(0.2222f, 1.0f);
        return markerOption;
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_home_layout;
    }

    @Override
    protected void lazyLoad() {
        getRedCount();
        getHotLease();
        ADManager.getADManager().checkADResourec(mActivity);
    }

    private void getHotLease() {
        RxRequestApi.getInstance().getHotLease().subscribe(new ProgressSubscriber<BaseModel<List<HotLeaseBatteryEntity>>>(mActivity, false) {
            @Override
            public void onNext(BaseModel<List<HotLeaseBatteryEntity>> listBaseModel) {
                // The server list replaces the adapter's data in full.
                hotLeaseAdapter.setNewData(listBaseModel.getData());
            }
        });
    }

    /**
     * Sends the coordinates together with the fixed values type "3" and sort "1"; the result
     * replaces the whole shop list.
     */
    private void getGoodService(String lon, String lat) {
        Map<String, String> map = new HashMap<>();
        map.put("longitude", lon);
        map.put("latitude", lat);
        map.put("type", "3");
        map.put("sort", "1");
        RxRequestApi.getInstance().getGoodServiceShop(map).subscribe(new ProgressSubscriber<BaseModel<List<GoodServiceShopEntity>>>(mActivity, false) {
            @Override
            public void onNext(BaseModel<List<GoodServiceShopEntity>> listBaseModel) {
                goodServiceShopAdapter.setNewData(listBaseModel.getData());
            }
        });
    }

    private void getMiddleAd() {
        // area_id falls back to "0" when none has been stored yet.
        String area_id = KSharedPUtil.readString(mActivity, "location_info", "area_id", "0");
        RxRequestApi.getInstance().getAd(area_id, "user_homeMiddle").subscribe(new ProgressSubscriber<BaseModel<List<AdEntityNew>>>(mActivity, false) {
            @Override
            public void onNext(BaseModel<List<AdEntityNew>> listBaseModel) {
                if (null != listBaseModel && listBaseModel.getData() != null && listBaseModel.getData().size() > 0) {
                    home_middle_image_ll.setVisibility(View.VISIBLE);
                    middleBannerEntity = listBaseModel.getData().get(0);
                    String url = listBaseModel.getData().get(0).getPicture();

                    // The image spans the screen width minus 30 dp, with a height of 0.22 of that
                    // width. For example, a 1080 px screen at 3x density gives 1080 - 90 = 990 px
                    // wide and (int)(990 * 0.22) = 217 px high.
                    int screenWidth = ScreenUtils.getScreenWidth(mActivity);
                    int imgWidth = screenWidth - ScreenUtils.dp2px(mActivity, 30);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgWidth, (int) (imgWidth * 0.22));
                    middle_iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    middle_iv.setLayoutParams(lp);

                    Glide.with(mActivity).load(url).dontAnimate().into(middle_iv);
                } else {
                    home_middle_image_ll.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing when there is no stored user or token. Otherwise the dot shows only for a total
     * above zero, so a null model, null data or a total of 0 hides it.
     */
    private void getRedCount() {
        UserInfoEntity userInfoEntity = UserInfoEntity.getInstance().read();
        if (userInfoEntity == null || userInfoEntity.getToken() == null) {
            return;
        }
        RxRequestApi.getInstance().getRedDotCount().subscribe(new ProgressSubscriber<BaseModel<MessageCountBean>>(mActivity, false) {
            @Override
            public void onNext(BaseModel<MessageCountBean> messageCountBaseModel) {
                if (null != messageCountBaseModel && null != messageCountBaseModel.getData() && messageCountBaseModel.getData().getTotal() > 0) {
                    iv_red_dot.setVisibility(View.VISIBLE);
                } else {
                    iv_red_dot.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A combined request that fills the shop list, the hot lease list and the nearby points from
     * one response. Like getServiceNearBy(), it then moves the camera when a position is known,
     * updates the count label and redraws the markers.
     */
    private void getHomeStore(String lon, String lat) {
        Map<String, String> map = new HashMap<>();
        map.put("longitude", lon);
        map.put("latitude", lat);
        map.put("type", "3");
        map.put("sort", "1");
        RxRequestApi.getInstance().getHomeStore(map).subscribe(new ProgressSubscriber<BaseModel<HomeStoreBean>>(mActivity, false) {
            @Override
            public void onNext(BaseModel<HomeStoreBean> homeStoreBaseModel) {
                goodServiceShopAdapter.setNewData(homeStoreBaseModel.getData().getStore());
                hotLeaseAdapter.setNewData(homeStoreBaseModel.getData().getModels());
                serviceEntities = homeStoreBaseModel.getData().getNear() != null ? homeStoreBaseModel.getData().getNear() : new ArrayList<ServiceEntity>();
                if (locLatLng != null) {
                    zoom_level = homeStoreBaseModel.getData().getZoom_level();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locLatLng, zoom_level), 350, null);
                }
                home_service_shop_count_tv.setText("共" + serviceEntities.size() + "家门店");
                setMarker();
            }
        });
    }

    private void getBanner() {
        String area_id = KSharedPUtil.readString(mActivity, "location_info", "area_id", "0");
        // Uses the same stored area_id and the same default as getMiddleAd(), but asks for the top
        // banner slot.
        RxRequestApi.getInstance().getAd(area_id, "user_homeTop").subscribe(new ProgressSubscriber<BaseModel<List<AdEntityNew>>>(mActivity, false) {
            @Override
            public void onNext(BaseModel<List<AdEntityNew>> listBaseModel) {
                // Auto-play is turned on only when there is more than one banner to rotate
                // through. Null data (no ads for the area) empties the banner.
                if (listBaseModel.getData() != null && listBaseModel.getData().size() > 1) {
                    banner.setAutoPlayAble(true);
                } else {
                    banner.setAutoPlayAble(false);
                }
                // Each page is inflated from custom_banner_layout, and no tip texts are passed.
                banner.setData(R.layout.custom_banner_layout, listBaseModel.getData(), null);
            }
        });
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(mActivity);
            clientOption = new AMapLocationClientOption();
            locationClient.setLocationListener(this);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // One-shot mode delivers a single fix and then stops, so each further fix needs
            // another startLocation() call.
            clientOption.setOnceLocationLatest(true);
            clientOption.setOnceLocation(true);
            locationClient.setLocationOption(clientOption);
            Log.e("HomeFragment", "准备定位");
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener == null || aMapLocation == null) {
            return;
        }

        if (aMapLocation != null && aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            locLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            mListener.onLocationChanged(aMapLocation);// 显示系统定位蓝点
            Log.i("HomeFragment", "定位成功：");
            getServiceNearBy(aMapLocation.getLongitude() + "", aMapLocation.getLatitude() + "");
            getGoodService(aMapLocation.getLongitude() + "", aMapLocation.getLatitude() + "");
            // The banner and middle ad read area_id from storage, so the new adcode is written first.
            KSharedPUtil.write(mActivity, "location_info", "area_id", aMapLocation.getAdCode());
            getBanner();
            getMiddleAd();
            top_area_city_tv.setText(aMapLocation.getCity());
            KSharedPUtil.write(mActivity, "tagName_info", "tagName", aMapLocation.getCity());
            // The coordinates are saved as decimal text, which the refused-permission path and
            // getDataByLocation() parse back into doubles.
            KSharedPUtil.write(mActivity, "location_info", "longitude", aMapLocation.getLongitude() + "");
            KSharedPUtil.write(mActivity, "location_info", "latitude", aMapLocation.getLatitude() + "");
            KSharedPUtil.write(mActivity, "tagName_info", "province", aMapLocation.getProvince());

            // Posted last, after every value above has been written.
            EventBus.getDefault().post("", "find_location");
        } else {
            String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            Log.e("AmapErr", errText);
        }
    }

    @Override
    public void onResume() {
        // Passed on to the map view so its rendering resumes and pauses together with the
        // fragment.
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        aMap.clear();
        mapView.onDestroy();
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
        aMap = null;

        EventBus.getDefault().unregister(this);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "updateMsg")
    private void updateMsg() {
        getRedCount();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        IntentHelper.gotoMap(mActivity, "");
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        IntentHelper.gotoMap(mActivity, "");
        return true;
    }
}
