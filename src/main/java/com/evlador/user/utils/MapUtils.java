/*
 * Converts the pixel at half the map view's current width and height into a LatLng through the
 * AMap projection, giving the map's visible center.
 */
package com.evlador.user.utils;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

/**
 * 地图工具
 */
public class MapUtils {

    /**
     * 地图控件中心点的经纬度
     */
    public static LatLng getMapCenterPoint(MapView mapView, AMap aMap) {
        Point center = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
        return aMap.getProjection().fromScreenLocation(center);
    }
}
