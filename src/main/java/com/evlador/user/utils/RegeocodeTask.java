/*
 * Turns a latitude and longitude into an address through the AMap reverse-geocoding service. The
 * constructor registers this object as the GeocodeSearch callback, search sends an asynchronous
 * query, and onRegeocodeSearched builds a PositionEntity from the reply. The listener receives
 * either that entity or the error code; with no listener set, the reply is dropped. The listener
 * field is read only when the reply arrives, so a listener set after search but before the reply
 * still receives it.
 */
package com.evlador.user.utils;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evlador.user.listener.OnLocationGetListener;
import com.evlador.user.model.PositionEntity;

/**
 * 高德逆地理编码：经纬度 -> 地址，结果交给OnLocationGetListener.onRegecodeGet
 */
public class RegeocodeTask implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Radius handed to every RegeocodeQuery built by search.
     */
    private static final float SEARCH_RADIUS = 50;
    private final GeocodeSearch mGeocodeSearch;
    private OnLocationGetListener mOnLocationGetListener;

    public RegeocodeTask(Context context) {
        mGeocodeSearch = new GeocodeSearch(context);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
    }

    public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener) {
        this.mOnLocationGetListener = onGetLocationListener;
    }

    public void search(double latitude, double longitude) {
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), SEARCH_RADIUS, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        // 1000为成功，其他为错误码
        if (resultCode == AMapException.CODE_AMAP_SUCCESS && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null) {
            RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
            // The coordinates come from the query carried back in the result, so they are the
            // point passed to search rather than a location taken from the address.
            LatLonPoint point = regeocodeResult.getRegeocodeQuery().getPoint();
            PositionEntity positionEntity = new PositionEntity();
            positionEntity.setLatitude(point.getLatitude());
            positionEntity.setLongitude(point.getLongitude());
            positionEntity.setProvince(address.getProvince());
            positionEntity.setCity(address.getCity());
            positionEntity.setAddress(address.getFormatAddress());
            if (mOnLocationGetListener != null) {
                mOnLocationGetListener.onRegecodeGet(positionEntity);
            }
        } else if (mOnLocationGetListener != null) {
            mOnLocationGetListener.onLocationError(resultCode);
        }
    }

    /**
     * search only requests reverse geocoding, so this forward-geocoding callback is left empty.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

    }
}
