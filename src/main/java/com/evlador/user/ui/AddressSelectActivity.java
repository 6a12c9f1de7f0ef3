/*
 * Lets the user pick an address on a map and returns it to the caller. initView sets up the map
 * once. When the map loads, onMapLoaded starts a single location fix and pins a marker at the
 * centre of the view. The fix moves the camera, and each finished camera move is reverse-geocoded
 * into positionEntity, which then starts a nearby search for the category held in title.
 * onPoiResult puts the results into the tab list or the search list that title names, and tapping
 * a row sends back the name and coordinates with RESULT_OK. Typing in the search box runs a
 * keyword search around the current position.
 */
package com.evlador.user.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.obdavex.library.view.PagerSlidingTabStrip;
import com.evlador.user.R;
import com.evlador.user.adapter.AmapViewPagerAdapter;
import com.evlador.user.adapter.MapAddressListAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.listener.OnLocationGetListener;
import com.evlador.user.model.PositionEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.LocationTask;
import com.evlador.user.utils.PoiSearchApp;
import com.evlador.user.utils.RegeocodeTask;

import java.util.ArrayList;

/**
 * The activity is its own listener for map, location, geocoding, list, text and pager events, so
 * these callbacks share state through the instance fields below.
 */
public class AddressSelectActivity extends BaseActivity implements View.OnClickListener,AMap.OnCameraChangeListener,
                                                AMap.OnMapLoadedListener,OnLocationGetListener,LocationSource,
                                                AdapterView.OnItemClickListener, TextWatcher,ViewPager.OnPageChangeListener {
    private Context context = this;
    /**
     * Latest position: set by the location fix, then replaced by each reverse-geocoded camera
     * centre. It is null until the first fix, and the camera and text handlers return early while
     * it is null.
     */
    private PositionEntity positionEntity;// 当前定位
    private AMap mAmap;
    private MapView mapView;
    private LocationTask mLocationTask;// 定位
    private PoiSearchApp poiSearch;// 搜索
    private RegeocodeTask mRegeocodeTask;// 逆地理编码
    /**
     * Stored by activate and cleared by deactivate as the map switches its location layer on and
     * off.
     */
    private LocationSource.OnLocationChangedListener onLocationChangedListener;

    private LinearLayout searchResultLayout,mapLayout;
    private TextView cancelSearchBtn;
    private ImageView backImg, clearImg;
    private EditText searchEidt;
    private ListView searchResultList;
    private MapAddressListAdapter searchAdapter;

    /**
     * Read from the "distance" extra, with 0 as the default. Above 0 it turns on the 500 m limit
     * in onCameraChangeFinish, and it is also passed to the keyword search.
     */
    private int distance;// 允许搜索的地理范围值

    private ArrayList<PoiItem> addressList = new ArrayList<>();
    /**
     * Category of the current search: one of addressTitle, or "搜索" while the search panel is open.
     * onPoiResult uses it to choose which list gets the results.
     */
    private String title = "全部";
    /**
     * Tab category saved when the search panel opens, so that cancelling can restore title.
     */
    private String tabTitle;
    /**
     * The order matters: index i is tab page i and adapter i, as both onPageSelected and
     * onPoiResult assume.
     */
    public static String[] addressTitle = {"全部", "写字楼", "小区","学校"};
    private AmapViewPagerAdapter pagerAdapter;
    private ArrayList<MapAddressListAdapter> mapAddressAdapters;
    private ArrayList<ListView> mapListViews;
    private ArrayList<View> mapRootViews;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private ViewPager viewPage;
    /**
     * False while a nearby search started here is pending, true once onPoiResult has run.
     * onPageSelected checks it so a tab switch does not start another search while one is
     * outstanding.
     */
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_select);
        mapView = findViewById(R.id.addressSelectUI_mapView);
        // The MapView must get onCreate before getMap is used; the other lifecycle methods below
        // pass on the rest.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        distance = getIntent().getIntExtra("distance", 0);
        initView();
    }


    private void initView() {
        backImg = findViewById(R.id.addressSelectUI_backImg);
        searchEidt = findViewById(R.id.addressSelectUI_searchEdit);
        clearImg = findViewById(R.id.addressSelectUI_clearImg);
        cancelSearchBtn = findViewById(R.id.addressSelectUI_cancelButton);
        searchResultLayout = findViewById(R.id.addressSelectUI_searchLayout);//搜索布局
        mapLayout = findViewById(R.id.addressSelectUI_mapLayout);//地图布局
        searchResultList = findViewById(R.id.addressSelectUI_searchResultList);
        pagerSlidingTabStrip = findViewById(R.id.addressSelectUI_pagerSlidingTabStrip);
        viewPage =findViewById(R.id.addressSelectUI_viewPager);

        cancelSearchBtn.setVisibility(View.GONE);

        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.
                LAYOUT_INFLATER_SERVICE);

        if (mapListViews == null) {
            mapListViews = new ArrayList<ListView>();
            mapRootViews = new ArrayList<View>();
            mapAddressAdapters = new ArrayList<>();
        }

        // Builds one page per category, each with its own list and adapter, kept at the same index
        // in the three lists.
        for (int i = 0; i < addressTitle.length; i++) {
            View childView = mInflater.inflate(R.layout.pager_list,null);
            ListView childList =  childView.findViewById(R.id.listPagerUI_listView);
            MapAddressListAdapter childAdapter = new MapAddressListAdapter(context);
            mapListViews.add(childList);
            mapRootViews.add(childView);
            mapAddressAdapters.add(childAdapter);
            childList.setAdapter(childAdapter);
            // Every tab list and the search list report to the same onItemClick, which looks up
            // the clicked position in the list that was clicked.
            childList.setOnItemClickListener(this);
        }
        pagerAdapter = new AmapViewPagerAdapter();
        pagerAdapter.setTitles(addressTitle);
        pagerAdapter.setDatas(mapRootViews);
        viewPage.setAdapter(pagerAdapter);
        pagerSlidingTabStrip.setViewPager(viewPage);

        searchAdapter = new MapAddressListAdapter(context);
        searchResultList.setAdapter(searchAdapter);

        // The map and its location layer are set up only once per activity instance.
        if (mAmap == null) {
            mAmap = mapView.getMap();
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.icon_map_location));// 设置小蓝点的图标
            myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
            // Color.alpha(0) is 0, a fully transparent colour, so the accuracy circle has no
            // visible fill or border.
            myLocationStyle.radiusFillColor(Color.alpha(0));// 设置圆形的填充颜色
            myLocationStyle.strokeColor(Color.alpha(0) /* 设置圆形的边框颜色 */);
            mAmap.setMyLocationStyle(myLocationStyle);
            mAmap.setLocationSource(this);// 设置定位监听
            mAmap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮可用
            mAmap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            // Zoom 17 stays in effect afterwards, because onLocationGet re-centres using the
            // current zoom.
            mAmap.moveCamera(CameraUpdateFactory.zoomTo(17));//设置地图放大倍数
            mAmap.getUiSettings().setZoomControlsEnabled(false);// 设置使用+ -（缩放控件）
            mAmap.setOnMapLoadedListener(this);// 地图加载完成监听
            mAmap.setOnCameraChangeListener(this);
            mAmap.getUiSettings().setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_RIGHT);
        }

        mLocationTask = LocationTask.getInstance(getApplicationContext());
        poiSearch = new PoiSearchApp(
                getApplicationContext());
        mLocationTask.setOnLocationGetListener(this,onLocationChangedListener);
        mRegeocodeTask = new RegeocodeTask(this);
        poiSearch.setOnPoiSearchListener(this);
        searchEidt.addTextChangedListener(this);
        // Page changes are registered through the tab strip and reach onPageSelected.
        pagerSlidingTabStrip.setOnPageChangeListener(this);

        backImg.setOnClickListener(this);
        clearImg.setOnClickListener(this);
        searchEidt.setOnClickListener(this);
        cancelSearchBtn.setOnClickListener(this);
        searchResultList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The camera target is the map centre, which is the point under the marker pinned in
        // onMapLoaded.
        LatLng mPosition = cameraPosition.target;
        // Nothing is measured or geocoded before the first fix; the fix moves the camera again.
        if (positionEntity == null) {
            return;
        }
        LatLng latLng = new LatLng(positionEntity.getLatitude(),positionEntity.getLongitude());
        float distancePosition = AMapUtils.calculateLineDistance(mPosition, latLng);
        // When a range is set, a centre more than 500 m from positionEntity is refused: a toast
        // appears and the camera jumps back. For example, a 620 m drag is undone, while a 480 m
        // drag goes on to geocoding.
        if (distance>0) {
            if (distancePosition>500) {
                ToastUtils.showToast(context,"您选的位置与定位信息相差太大!");
                mAmap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                return;
            }
        }
        // Otherwise the centre is reverse-geocoded; onRegecodeGet receives the answer and starts
        // the nearby search for it.
        mRegeocodeTask.setOnLocationGetListener(this);
        mRegeocodeTask.search(mPosition.latitude, mPosition.longitude);// 逆地址编码，根据经纬度去寻找新的地址
    }

    @Override
    public void onMapLoaded() {
        // 开始定位
        mLocationTask.startSingleLocate();
        // 自定义的Marker，添加到地图上，这个是用来显示定位位置的
        MarkerOptions markerOptions = new MarkerOptions();
        // The anchor sits at the icon's middle so its centre lands exactly on the map centre; the
        // 0,0 position is replaced just below.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(new LatLng(0, 0));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.mipmap.map_center_point)));
        Marker mPositionMark = mAmap.addMarker(markerOptions);
        // Pinning the marker to the view's pixel centre keeps it over the camera target while the
        // map is dragged, so it marks the point that onCameraChangeFinish geocodes.
        mPositionMark.setPositionByPixels(mapView.getWidth() / 2,
                mapView.getHeight() / 2);


    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // Stores the listener the map supplies for position updates while the location layer is
        // active.
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        onLocationChangedListener = null;
    }

    @Override
    public void onLocationGet(PositionEntity positionEntity) {
        // 定位成功后赋值给全局变量
        this.positionEntity = positionEntity;
        LatLng latLng = new LatLng(positionEntity.getLatitude(), positionEntity.getLongitude());
        // Keeps the current zoom, so the 17 set in initView survives. The end of this animation is
        // reported to onCameraChangeFinish.
        CameraUpdate cameraUpate = CameraUpdateFactory.newLatLngZoom(latLng, mAmap.getCameraPosition().zoom);// 移动到定位得到的位置
        mAmap.animateCamera(cameraUpate);
        // 定位后开始搜索附近的地址
        isRefresh = false;
        // isRefresh is cleared just before this, marking the search as pending so that
        // onPageSelected does not start a second one.
        poiSearch.setPoiStr(positionEntity,title);
    }

    /**
     * The geocoded entity replaces positionEntity, so later range checks, keyword searches and tab
     * refreshes use the last geocoded centre.
     */
    @Override
    public void onRegecodeGet(PositionEntity positionEntity) {
        // 逆地理编码获取当前位置的地址
        this.positionEntity = positionEntity;
        isRefresh = false;
        poiSearch.setPoiStr(positionEntity,title);
    }

    @Override
    public void onPoiResult(PoiResult poiResult) {
        // Clears the pending flag. Results are routed by the value of title when they arrive, not
        // the value it had when the search started.
        isRefresh = true;
        addressList.clear();
        addressList.addAll(poiResult.getPois());
        // A title outside these five values leaves every list unchanged.
        if (title.equals("全部")) {
            mapAddressAdapters.get(0).setData(poiResult.getPois(),positionEntity);
        } else if (title.equals("写字楼")) {
            mapAddressAdapters.get(1).setData(poiResult.getPois(),positionEntity);
        } else if (title.equals("小区")) {
            mapAddressAdapters.get(2).setData(poiResult.getPois(),positionEntity);
        } else if (title.equals("学校")) {
            mapAddressAdapters.get(3).setData(poiResult.getPois(),positionEntity);
        } else if (title.equals("搜索")) {
            searchAdapter.setData(poiResult.getPois(),positionEntity);
        }
    }

    @Override
    public void onLocationError(int errorCode) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Does nothing while the clicked list has no result yet.
        if (adapterView.getCount() == 0) {
            return;
        }
        try {
            // The adapters' items are read as PoiItem for both the tab lists and the search list;
            // any exception here is printed and the screen stays open.
            PoiItem poiItem = (PoiItem) adapterView.getItemAtPosition(i);
            Intent intent = new Intent();
            LatLonPoint point = poiItem.getLatLonPoint();
            double latitude = point.getLatitude();
            double longitude = point.getLongitude();

            // The POI name goes under "resultAddress", and the coordinates go as strings under
            // "latitude" and "longitude".
            intent.putExtra("resultAddress",poiItem.getTitle());
            intent.putExtra("latitude",String.valueOf(latitude));
            intent.putExtra("longitude",String.valueOf(longitude));
            setResult(RESULT_OK, intent);
            finishMine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addressSelectUI_backImg:// 返回
                finishMine();
                break;
            case R.id.addressSelectUI_clearImg:// 清除文字
                searchEidt.setText("");
                break;
            case R.id.addressSelectUI_searchEdit: // 搜索框
                // Opening the panel saves the current tab category unless title is already "搜索",
                // then hides the map. title becomes "搜索" on every tap, so later results fill the
                // search list.
                if (searchResultLayout.getVisibility() != View.VISIBLE) {
                    if (!"搜索".equals(title)&& title!= tabTitle) {
                        tabTitle = title;
                    }
                    searchResultLayout.setVisibility(View.VISIBLE);
                    cancelSearchBtn.setVisibility(View.VISIBLE);
                    mapLayout.setVisibility(View.GONE);
                }
                title = "搜索";
                break;
            case R.id.addressSelectUI_cancelButton: // 取消
                if (tabTitle!= null) {
                    // Returns to the saved tab category so results go to the tab lists again.
                    title = tabTitle;
                }
                searchResultLayout.setVisibility(View.GONE);
                cancelSearchBtn.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);
                // Clearing the text also fires afterTextChanged, which runs a keyword search with
                // an empty string if a position is known.
                searchEidt.setText("");
                hideKeyboard(searchEidt);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Without a position nothing happens, not even the clear-icon toggle. An empty string is
        // still passed to the keyword search.
        if (positionEntity != null) {
            String resultStr = s.toString();
            if (resultStr.length() > 0) {
                clearImg.setVisibility(View.VISIBLE);
            } else {
                clearImg.setVisibility(View.GONE);
            }
            LatLng latLng = new LatLng(positionEntity.getLatitude(),positionEntity.getLongitude());
            poiSearch.setPoiStrContent(resultStr,latLng,distance,positionEntity);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page i maps to addressTitle[i]; any other index leaves title as it was.
        switch (position) {
            case 0:
                title = "全部";
                break;
            case 1:
                title = "写字楼";
                break;
            case 2:
                title = "小区";
                break;
            case 3:
                title = "学校";
                break;
            default:
                break;
        }
        // Searches again only when this tab's adapter has no position yet, or holds a position
        // other than positionEntity while no search is pending. For example, after the map moved
        // and results arrived, switching to "小区" reloads it, but a switch while a search is still
        // running does not.
        if (mapAddressAdapters.get(position).getPositionEntity()==null
                ||(mapAddressAdapters.get(position).getPositionEntity()!=null
                && !mapAddressAdapters.get(position).getPositionEntity().equals(positionEntity)
                && isRefresh)){
            isRefresh = false;
            poiSearch.setPoiStr(positionEntity,title);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
