/*
 * Exposes a map view to Weex as a component whose two JS-callable methods run on the UI thread,
 * one to zoom the map and one to drop a labeled marker. Each marker icon is built by inflating a
 * layout, filling its title, rendering it to a bitmap and anchoring that bitmap at the given
 * point. Added markers are kept in a list that is created on the first add. When the activity is
 * destroyed, the map view is torn down before the base component.
 */
package com.evlador.user.weex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.evlador.user.R;

import java.util.ArrayList;
import java.util.List;

public class WXMapComponent extends WXComponent<WeexMapView> {

    /**
     * Assigned in initComponentHostView; the JS methods and onActivityDestroy dereference it, so
     * they rely on the host view having been created first.
     */
    private WeexMapView weexMapView;
    private List<Marker> markerList;
    private boolean clicked = false;
    private WXSDKInstance wxInstance;
    public WXMapComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
        this.wxInstance = instance;
    }


    @Override
    protected WeexMapView initComponentHostView(@NonNull Context context) {
        weexMapView = new WeexMapView(context);
        return weexMapView;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    public void onActivityDestroy() {
        weexMapView.onDestroy();
        super.onActivityDestroy();
    }

    /**
     * Measuring with UNSPECIFIED specs lets the view take its natural content size. It is then
     * laid out at the origin with that size, so the drawing cache is a bitmap exactly as large as
     * the content.
     */
    public static Bitmap convertViewToBitmap(View view)
    {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view.getDrawingCache();
    }


    private MarkerOptions setMarkerMerchantViewOptions(LatLng latLng, String title)
    {
        @SuppressLint("InflateParams")
        View markerView = View.inflate(wxInstance.getContext(), R.layout.map_merchant_marker, null);

        TextView titleTx = markerView.findViewById(R.id.mapMerchantMarker_titleTx);
        TextView distanceTx = markerView.findViewById(R.id.mapMerchantMarker_distanceTx);
        TextView timeTx = markerView.findViewById(R.id.mapMerchantMarker_timeTx);

        titleTx.setText(title);
        // The distance and time fields are left blank, so the icon shows only the title.
        distanceTx.setText("");
        timeTx.setText("");

        Bitmap markerBitmap = convertViewToBitmap(markerView);

        //构建Marker图标
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latLng);
        markerOption.draggable(false);//设置Marker不可拖动
        markerOption.icon(BitmapDescriptorFactory
                .fromBitmap(markerBitmap));
        markerOption.setFlat(false);//不贴地显示
        // Anchoring at (0.5, 1.0) puts the bottom center of the icon on the coordinate, so the
        // marker points at the spot rather than being centered over it.
        markerOption.anchor(0.5f, 1.0f);
        return markerOption;
    }

    @JSMethod(uiThread = true)
    public void addMerchantMarker(float longitude, float latitude, String title) {
        if (markerList == null){
            markerList = new ArrayList<>();
        }
        LatLng latLng = new LatLng(latitude,longitude);
        MarkerOptions markerOption = setMarkerMerchantViewOptions(latLng,title);
        final Marker marker = weexMapView.getaMap().addMarker(markerOption);

        markerList.add(marker);
    }

    @JSMethod(uiThread = true)
    public void setZoomLevel(float zoom_level){
    weexMapView.setZoomLevel(zoom_level);
    }
}
