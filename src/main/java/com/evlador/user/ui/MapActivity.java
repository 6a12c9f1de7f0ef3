/*
 * Shows a map centred on the user and marks nearby service stores on it. onCreate builds the map
 * and a location client, then asks for fine-location permission. If it is granted, the first good
 * fix moves the camera and queries nearby stores. If it is denied, coordinates saved earlier are
 * used instead. setMarker keeps markerList in step with the store list serviceEntities. Any camera
 * move of more than 200 m from centerLatLng queries again. A marker tap sets serviceEntity and
 * opens a popup card with the store's details; the confirm button then sends that store to a lease
 * page.
 */
package com.evlador.user.ui;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.obdavex.library.util.KSharedPUtil;
import com.m7.imkfsdk.utils.StatusBarUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.evlador.user.R;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ErrorUils;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.ServiceEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.utils.MapUtils;
import com.evlador.user.weex.model.WeexPageParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the map's location source and as the listener for map taps, marker taps,
 * camera moves and location fixes, so every map event lands in the methods below.
 */
public class MapActivity extends BaseActivity implements LocationSource, AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener, AMapLocationListener {
    private MapView mMapView;
    private AMap aMap;
    private LinearLayout top_map_bar;
    private ImageView map_loc_iv, back_map_iv;
    /**
     * Zoom used whenever the camera is centred on the user; a nearby-store response can replace it
     * in getServiceNearBy.
     */
    private int zoom_level = 14;
    /**
     * Callback handed over by the map in activate; onLocationChanged ignores all fixes while it is
     * null.
     */
    private OnLocationChangedListener mLocationChangedListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set true after the first successful fix, after which later fixes from the periodic client
     * are ignored.
     */
    private boolean isFirstLoc = false;
    private ImageView centerPointImg;
    /**
     * Map point of the last nearby-store query; camera moves are measured against it to decide
     * when to query again.
     */
    private LatLng centerLatLng;
    /**
     * User position, from the first fix or from stored coordinates; the locate button and zoom
     * changes recentre on it.
     */
    private LatLng locLatLng;
    private String locAddress;
    private List<Marker> markerList;
    private List<ServiceEntity> serviceEntities;
    /**
     * Both colours are fully transparent, so no accuracy circle is visible around the location
     * icon.
     */
    private static final int STROKE_COLOR = Color.argb(0, 0, 0, 0);
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 0);
    private WeexPageParams weexPageParams;
    private LinearLayout shopViewRootLl;
    private PopupWindow popupWindow;
    private ImageView map_service_go_iv;
    private TextView shop_distance_tv, shop_name_tv, shop_score_tv, shop_lease_count_tv, shop_sku_tv;
    private RatingBar shop_rate_bar_rb;
    private LinearLayout shopView;
    /**
     * Store whose marker was tapped last; it stays set after the popup closes.
     */
    private ServiceEntity serviceEntity;
    private boolean isExpansion = false;
    /**
     * Value of the "from" extra; a non-empty value shows the confirm button and makes the shop
     * card unclickable.
     */
    private String battery_id;
    private TextView map_comfirm_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_layout);
        top_map_bar = findViewById(R.id.top_map_bar);
        StatusBarUtil.setTransparentForImageView(this, top_map_bar);
        StatusBarUtil.setLightMode(this);
        // Read before initView, which branches on it.
        battery_id = getIntent().getStringExtra("from");
        /*获取地图控件引用*/
        mMapView = findViewById(R.id.map_view);
        /*在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图*/
        mMapView.onCreate(savedInstanceState);
        // The location client must exist before checkPermission, whose grant callback starts it.
        initMapSetting();
        // Both lists are created before any callback can reach setMarker or onMarkerClick.
        markerList = new ArrayList<>();
        serviceEntities = new ArrayList<>();
        initView();
        checkPermission();
    }

    /**
     * Configures the map UI, registers this activity as listener and builds the location client,
     * without starting it.
     */
    private void initMapSetting() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        /*设置隐藏地图缩放按钮*/
        aMap.getUiSettings().setZoomControlsEnabled(false);
        /*设置定位监听*/
        aMap.setLocationSource(this);
        /*设置地图默认的定位按钮是否显示*/
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        /*禁止地图手势旋转*/
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setLogoBottomMargin(-50);
        /*设置地图显示当前位置*/
        aMap.setMyLocationEnabled(true);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        setLocationStyle();
        /*初始化定位*/
        mLocationClient = new AMapLocationClient(this);
        /*初始化定位参数*/
        mLocationOption = new AMapLocationClientOption();
        /*设置定位监听*/
        mLocationClient.setLocationListener(this);
        /*设置定位模式*/
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        /*设置定位间隔，单位毫秒*/
        mLocationOption.setInterval(5000);
        /*设置定位参数*/
        mLocationClient.setLocationOption(mLocationOption);
    }

    private void initView() {
        centerPointImg = findViewById(R.id.mainMapUI_centerPointImg);
        map_loc_iv = findViewById(R.id.map_loc_iv);
        back_map_iv = findViewById(R.id.back_map_iv);
        map_comfirm_tv=findViewById(R.id.map_comfirm_tv);
        // The confirm button appears only when a non-empty battery_id was passed in.
        if(battery_id.equals("")){
            map_comfirm_tv.setVisibility(View.GONE);
        }else{
            map_comfirm_tv.setVisibility(View.VISIBLE);
        }
        map_loc_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until a position is known.
                if (locLatLng != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locLatLng, zoom_level), 350, null);
                }
            }
        });
        back_map_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        map_comfirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An open popup exists only after a marker tap has set serviceEntity, so it stands
                // for a chosen store; the lease page receives that store and battery_id in its
                // query.
                if(popupWindow!=null&&popupWindow.isShowing()){
                    weexPageParams = new WeexPageParams();
                    weexPageParams.setName("lease");
                    weexPageParams.setTitle("租赁详情");
                    weexPageParams.setBar("1");
                    weexPageParams.setUrl("https://weex.example/app/lease/index.weex");
                    JSONObject query = new JSONObject();
                    query.put("storeInfo", serviceEntity);
                    query.put("id", battery_id);
                    weexPageParams.setQuery(query);
                    IntentHelper.gotoWeexPage(MapActivity.this, weexPageParams);
                }else{
                    // Without an open popup, a toast reports that no store has been chosen yet.
                    ToastUtils.showToast(MapActivity.this,"暂未选择任何店铺");
                }
            }
        });
        shopView = findViewById(R.id.shopView_parentView);
    }

    private void checkPermission() {
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // Only on grant does the client start; its fixes then arrive in
                        // onLocationChanged.
                        mLocationClient.startLocation();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // On denial, falls back on coordinates saved under location_info; if
                        // either is missing, the map gets no position and no stores.
                        String lon = KSharedPUtil.readString(MapActivity.this,"location_info","longitude");
                        String lat = KSharedPUtil.readString(MapActivity.this,"location_info","latitude");
                        if(!TextUtils.isEmpty(lon)&&!TextUtils.isEmpty(lat)){
                            // centerLatLng is set as well, so later camera moves are measured from
                            // this point.
                            locLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                            centerLatLng = locLatLng;
                            getServiceNearBy(lon, lat);
                        }
                    }
                }).start();
    }

    /**
     * Takes longitude first, then latitude, as strings, and refreshes serviceEntities and the
     * markers from the response.
     */
    private void getServiceNearBy(String lng, String lat) {
        RxRequestApi.getInstance().serviceNearby(lng, lat)
                .subscribe(new ProgressSubscriber<BaseModel<List<ServiceEntity>>>(this, false) {
                    @Override
                    public void onNext(BaseModel<List<ServiceEntity>> serviceBaseModel) {
                        if (serviceBaseModel != null) {
                            // A null data list becomes an empty one, so setMarker then removes
                            // every marker.
                            serviceEntities = serviceBaseModel.getData() != null ? serviceBaseModel.getData() : new ArrayList<ServiceEntity>();
                            // When the response's zoom differs from the current one, the camera
                            // recentres on the user, not on the query point, at the new zoom: with
                            // current 14 and response 12, it animates to zoom 12 over 350 ms.
                            if (locLatLng != null && zoom_level != serviceBaseModel.getZoom_level()) {
                                zoom_level = serviceBaseModel.getZoom_level();
                                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(locLatLng, zoom_level), 350, null);
                            }
                            setMarker();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ErrorUils.httpError(e, MapActivity.this, null);
                    }
                });
    }

    private void setLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_location));
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(5f);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(myLocationStyle);
        myLocationStyle.showMyLocation(false);
    }

    /**
     * Reconciles markers with serviceEntities by exact coordinate match in two passes. The first
     * pass drops markers that no store matches, and the second adds markers for stores that have
     * none, so markers kept across queries are not redrawn.
     */
    private void setMarker() {
        boolean hasExit;
        for (int i = 0; i < markerList.size(); i++) {
            LatLng oneLatlng = markerList.get(i).getPosition();
            hasExit = false;
            for (int j = 0; j < serviceEntities.size(); j++) {
                ServiceEntity serviceEntity = serviceEntities.get(j);
                // Missing or unparsable coordinates stay 0, and such a store never matches a
                // marker.
                double latitude = 0d, longitude = 0d;
                try {
                    latitude = Double.parseDouble(serviceEntity.getLat());
                } catch (Exception e) {
                }
                try {
                    longitude = Double.parseDouble(serviceEntity.getLng());
                } catch (Exception e) {
                }
                // Coordinates are compared with exact double equality.
                if (latitude != 0 && longitude != 0 && oneLatlng.latitude == latitude && oneLatlng.longitude == longitude) {
                    hasExit = true;
                    break;
                }
            }
            if (!hasExit) {
                // Removes the marker from the map and from the list, then steps i back, so the
                // element that slid into slot i is still checked.
                markerList.get(i).destroy();
                markerList.remove(i);
                i--;
            }
        }
        for (int i = 0; i < serviceEntities.size(); i++) {
            ServiceEntity serviceEntity = serviceEntities.get(i);
            double latitude = 0d, longitude = 0d;
            try {
                latitude = Double.parseDouble(serviceEntity.getLat());
            } catch (Exception e) {
            }
            try {
                longitude = Double.parseDouble(serviceEntity.getLng());
            } catch (Exception e) {
            }
            // A store with a zero latitude or longitude never gets a marker.
            if (latitude != 0 && longitude != 0) {
                hasExit = false;
                for (int j = 0; j < markerList.size(); j++) {
                    LatLng oneLatlng = markerList.get(j).getPosition();
                    if (oneLatlng.latitude == latitude && oneLatlng.longitude == longitude) {
                        hasExit = true;
                        break;
                    }
                }
                if (!hasExit) {
                    LatLng latLng = new LatLng(latitude, longitude);
                    Marker marker = aMap.addMarker(setMarkerViewOptions(serviceEntity, latLng));
                    // The position is stored on the marker so that onMarkerClick can find its
                    // store again.
                    marker.setObject(latLng);
                    markerList.add(marker);
                }
            }
        }
    }

    /**
     * Renders a view that is not attached to any window into a bitmap. It measures with
     * UNSPECIFIED so the view takes its natural size, lays it out at that size and returns the
     * drawing cache.
     */
    public static Bitmap convertViewToBitmap(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Inflates the marker layout, fills in the store's score and stock, and uses the rendered
     * bitmap as the marker icon.
     */
    private MarkerOptions setMarkerViewOptions(ServiceEntity serviceEntity, LatLng latLng) {
        View view = View.inflate(this, R.layout.map_marker, null);
        TextView scoreTx = view.findViewById(R.id.mapMarker_scoreTx);
        TextView countTx = view.findViewById(R.id.mapMarker_countTx);
        scoreTx.setText(serviceEntity.getScore() + "分");
        countTx.setText(serviceEntity.getLease_sku() + "组");
        Bitmap markerBitmap = convertViewToBitmap(view);
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
        markerOption.setFlat(false);
        // The anchor is 22.22% of the width from the left, on the bottom edge, so that point of
        // the icon sits on the store position.
        markerOption.anchor(0.2222f, 1f);
        return markerOption;
    }

    @Override
    protected void onResume() {
        super.onResume();
        /*在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图*/
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        /*在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制*/
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        /*在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态*/
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the store popup before the map and the location client are torn down.
        dissExLayout();
        /*在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图*/
        aMap.clear();
        mMapView.onDestroy();
        mLocationChangedListener = null;
        if (null != mLocationClient) {
            // Stops the periodic fixes, then releases the client; the nulled fields drop the
            // references.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
        aMap = null;
    }

    /**
     * The map calls this once my-location is enabled; the stored callback gates onLocationChanged.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        // After this, onLocationChanged ignores fixes.
        mLocationChangedListener = null;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map anywhere off a marker closes the store popup.
        dissExLayout();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Finds the tapped marker in markerList and reads the position stored on it. It then looks
        // for the store whose lat and lng strings equal those doubles as text; for example 30.5
        // matches a stored lat of "30.5".
        for (int i = 0; i < markerList.size(); i++) {
            if (marker.equals(markerList.get(i))) {
                LatLng itemLatLng = (LatLng) marker.getObject();
                for (int j = 0; j < serviceEntities.size(); j++) {
                    ServiceEntity oneServiceEntity = serviceEntities.get(j);
                    if (oneServiceEntity.getLat().equals("" + itemLatLng.latitude) && oneServiceEntity.getLng().equals("" + itemLatLng.longitude)) {
                        serviceEntity = oneServiceEntity;
                        break;
                    }
                }
                break;
            }
        }
        // serviceEntity is not reset per tap, so it holds the last match found.
        if (serviceEntity != null) {
            showExLayout();
        }
        // Returning true consumes the tap, so the map's own marker handling does not run.
        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix is handled only while the map has activated the source and the fix reports
        // success.
        if (mLocationChangedListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Only the first good fix moves the camera, feeds the map's location dot and
                // queries stores; later fixes fall through.
                if (!isFirstLoc) {
                    locLatLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // moveCamera jumps there without animation.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(locLatLng, zoom_level));
                    mLocationChangedListener.onLocationChanged(aMapLocation);
                    isFirstLoc = true;
                    centerLatLng = locLatLng;
                    locAddress = aMapLocation.getAddress();
                    // Longitude goes first, matching getServiceNearBy's parameter order.
                    getServiceNearBy(locLatLng.longitude + "", locLatLng.latitude + "");
                }
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Nothing happens until a position is known.
        if (centerLatLng != null) {
            // Compares the settled map centre with the last query point. A 150 m pan does nothing,
            // while a 250 m pan closes the popup, bounces the pin, makes the new centre the
            // reference and queries stores around it.
            LatLng latLng = MapUtils.getMapCenterPoint(mMapView, aMap);
            float distance = AMapUtils.calculateLineDistance(centerLatLng, latLng);
            if (distance > 200) {
                dissExLayout();
            }
            if (distance > 200) {
                centerLatLng = latLng;
                jump();
                getServiceNearBy(latLng.longitude + "", latLng.latitude + "");
            }
        }
    }

    private void jump() {
        // The pin starts 60% of its height above its resting place; a 50 px pin starts 30 px up.
        int height = (int) (centerPointImg.getHeight() * 0.6);
        TranslateAnimation ta = new TranslateAnimation(0, 0, -height, 0);
        // fillAfter keeps the pin at the animation's end position, while the bounce interpolator
        // settles it over 800 ms.
        ta.setFillAfter(true);
        ta.setInterpolator(new BounceInterpolator());
        ta.setDuration(800);
        centerPointImg.startAnimation(ta);
    }

    private void showExLayout() {
        // The popup is built first because setShopView writes into the views that showPopupWindow
        // looks up.
        showPopupWindow();
        setShopView();

    }

    private void setShopView() {
        shop_name_tv.setText(serviceEntity.getService_name());
        // The score must be numeric text, since Float.parseFloat throws NumberFormatException on
        // anything else.
        shop_rate_bar_rb.setRating(Float.parseFloat(serviceEntity.getScore()));
        // The distance is shown as sent by the server, with "km" appended.
        shop_distance_tv.setText(serviceEntity.getDistance() + "km");
        shop_score_tv.setText(serviceEntity.getScore());
        shop_lease_count_tv.setText("租赁：" + serviceEntity.getLease_num());
        shop_sku_tv.setText("库存：" + serviceEntity.getLease_sku());
    }

    private void showPopupWindow(){
        // A popup is built and shown only when none exists; while one is open, a new marker tap
        // just rewrites its fields through setShopView.
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.view_shop, null);
            shopViewRootLl = view.findViewById(R.id.shopViewRootLl);
            map_service_go_iv = view.findViewById(R.id.map_service_go_iv);
            shop_distance_tv = view.findViewById(R.id.shop_distance_tv);
            shop_name_tv = view.findViewById(R.id.shop_name_tv);
            shop_rate_bar_rb = view.findViewById(R.id.shop_rate_bar_rb);
            shop_score_tv = view.findViewById(R.id.shop_score_tv);
            shop_lease_count_tv = view.findViewById(R.id.shop_lease_count_tv);
            shop_sku_tv = view.findViewById(R.id.shop_sku_tv);
            shopViewRootLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // serviceEntity is read at click time, so the card opens the store it
                    // currently shows.
                    IntentHelper.gotoShopDetail(MapActivity.this, serviceEntity.getId());
                }
            });
            // This runs after setOnClickListener, which itself makes the view clickable, so the
            // card is clickable only when battery_id is empty.
            if(battery_id.equals("")){
                shopViewRootLl.setClickable(true);
            }else{
                shopViewRootLl.setClickable(false);
            }
            // Full width, with the height of its content.
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
            // Appears just below the top bar.
            popupWindow.showAsDropDown(top_map_bar);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
        }
    }
    private void dissExLayout() {
        // Dismisses the popup and discards it. The next marker tap then builds a new one, and
        // until then the confirm button treats the state as no store chosen.
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
            popupWindow=null;
        }
    }
}
