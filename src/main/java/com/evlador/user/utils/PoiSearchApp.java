/*
 * Runs asynchronous AMap POI searches and forwards each result to one listener. setPoiStr searches
 * by category near a position, with the categories chosen by a station type. setPoiStrContent
 * searches by keyword, optionally within a radius of a point. Both bind this object as the search
 * callback, and onPoiSearched passes the PoiResult on. Callers set the listener with
 * setOnPoiSearchListener before a search returns, because onPoiSearched calls it without a null
 * check.
 */
package com.evlador.user.utils;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evlador.user.listener.OnLocationGetListener;
import com.evlador.user.model.PositionEntity;

public class PoiSearchApp implements PoiSearch.OnPoiSearchListener {

    private Context context;
    private OnLocationGetListener onGetLocationListener;

    public PoiSearchApp(Context context) {
        this.context = context;
    }

    /**
     * 搜索周边信息
     */
    public void setPoiStr(PositionEntity entity, String stationType) {
        // No search starts when the entity or its city is missing, so the listener receives
        // nothing.
        if (null != entity && null != entity.getCity()) {
            LatLonPoint lonPoint = new LatLonPoint(entity.getLatitude(), entity.getLongitude());
            PoiSearch.Query query = null;
            int radius = 5000;
            // "全部" searches a tighter 2500 m radius. Every other handled type uses 5000 m. Each
            // query is limited to the entity's city.
            if (stationType.equals("全部")) {
                // An empty keyword searches by category alone. The categories are joined with "|".
                query = new PoiSearch.Query("", "商务住宅|地名地址信息", entity.getCity());
                radius = 2500;
            } else if (stationType.equals("写字楼")) {
                query = new PoiSearch.Query("写字楼", "商务住宅|科教文化服务|公司企业|通行设施", entity.getCity());
                radius = 5000;
            } else if (stationType.equals("小区")) {
                query = new PoiSearch.Query("小区", "190403|120201|120000|120200|120201|120202|120100|120203|120301|120302|141200|" +
                        "141201|141204|141203|141202", entity.getCity());
                radius = 5000;
            } else if (stationType.equals("学校")) {
                query = new PoiSearch.Query("学校", "190403|120201|120000|120200|120201|120202|120100|120203|120301|120302|141200|" +
                        "141201|141204|141203|141202", entity.getCity());
                radius = 5000;
            }
            // Asks for the first page, with at most 10 results.
            query.setPageSize(10);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(context, query);
            PoiSearch.SearchBound bound = new PoiSearch.SearchBound(lonPoint, radius, false);
            poiSearch.setBound(bound);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();
        }
    }

    public void setPoiStrContent(String content, LatLng patrolPoint, int radius, PositionEntity myLocation) {
        // The search area is myLocation's province, with up to 50 results on page 1.
        PoiSearch.Query query = new PoiSearch.Query(content, "", myLocation.getProvince());
        query.setPageSize(50);
        query.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(context, query);
        // A radius of 0 applies no bound, so the keyword is searched across the whole province.
        if (radius != 0) {
            PoiSearch.SearchBound bound = new PoiSearch.SearchBound(new LatLonPoint(patrolPoint.latitude, patrolPoint.longitude), radius);
            poiSearch.setBound(bound);
        }
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // resultCode is not checked, so failed searches are forwarded like successful ones.
        onGetLocationListener.onPoiResult(poiResult);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {

    }

    public void setOnPoiSearchListener(OnLocationGetListener onGetLocationListener) {
        this.onGetLocationListener = onGetLocationListener;
    }
}
