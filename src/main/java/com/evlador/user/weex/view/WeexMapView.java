/*
 * Wraps an AMap MapView in a LinearLayout inflated from a layout and configures it in the
 * constructor. Zoom controls, the location button and rotate gestures are turned off, the camera
 * starts at zoom 14, and a location icon with an invisible accuracy circle updates every 6
 * seconds. The view registers itself as location listener, stores each fix and recenters the
 * camera only on the first one. The lifecycle methods forward to the MapView and are driven by the
 * owner.
 */
package com.evlador.user.weex.view;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.evlador.user.R;

public class WeexMapView extends LinearLayout implements AMap.OnMyLocationChangeListener {
    private MapView mapView = null;
    private AMap aMap = null;

    /**
     * Stays false until the first non-null fix arrives, so the automatic recenter happens once.
     */
    private boolean isFirstLoc = false;

    /**
     * Alpha is 0, so the accuracy circle's outline and fill are both invisible.
     */
    private static final int STROKE_COLOR = Color.argb(0, 0, 0, 0);
    private static final int FILL_COLOR = Color.argb(0, 0, 0, 0);
    /**
     * Used for the initial zoom and for the first-fix recenter; setZoomLevel does not update it.
     */
    private int zoom_level = 14;
    private LatLng locLatLng;



    public  WeexMapView(Context context){
        super(context);
        LinearLayout ll = (LinearLayout) inflate(context,R.layout.activity_map_weex,this);
        mapView = ll.findViewById(R.id.weexMapUI_mapView);
        // Called with an empty bundle because there is no saved state at construction; getMap is
        // read only after this call.
        mapView.onCreate(Bundle.EMPTY);




        //init AMap instance
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        //set zoom buttons enabled or not
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮

        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom_level));

        mUiSettings.setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示，非必需设置。
        mUiSettings.setRotateGesturesEnabled(false);

        //set map view location marker style
        setLocationStyle();

        //set map view location marker change listener
        aMap.setOnMyLocationChangeListener(this);
    }

    private void setLocationStyle(){
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.icon_map_location));
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(5f);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        myLocationStyle.interval(6000L);
        // With this type the icon rotates with the heading but the camera does not follow, which
        // is why onMyLocationChange recenters by hand on the first fix.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);

        //set style
        aMap.setMyLocationStyle(myLocationStyle);
        // Starts the location updates that reach onMyLocationChange through the listener
        // registered at the end of the constructor.
        aMap.setMyLocationEnabled(true);
    }

    public void onDestroy() {
        // Removes markers and other overlays before the MapView itself is destroyed.
        aMap.clear();
        mapView.onDestroy();
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onCreate(Bundle bundle) {
        mapView.onCreate(bundle);
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public AMap getaMap() {
        return aMap;
    }

    public void setZoomLevel(float level){
        // Animates over 350 ms to the last fix at the given zoom. locLatLng is set only in
        // onMyLocationChange; before the first fix only the zoom changes.
        aMap.animateCamera(locLatLng == null ? CameraUpdateFactory.zoomTo(level)
                : CameraUpdateFactory.newLatLngZoom(locLatLng, level),350,null);
    }

    @Override
    public void onMyLocationChange(Location location) {

        // Null fixes are ignored, which keeps the previous locLatLng.
        if (null != location) {
            locLatLng = new LatLng(location.getLatitude(),location.getLongitude());

            // only center on the first location fix
            if (!isFirstLoc) {
                isFirstLoc = true;
                // Example: a first fix at (30.0, 120.0) animates the camera there at zoom 14 over
                // 350 ms; later fixes only update locLatLng.
                setZoomLevel(zoom_level);
            }
        }

    }
}
