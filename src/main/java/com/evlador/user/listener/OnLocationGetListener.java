/*
 * Callback contract for location work: a successful fix, a failure code, a reverse-geocoded
 * position, or an AMap POI search result.
 */
package com.evlador.user.listener;

import com.amap.api.services.poisearch.PoiResult;
import com.evlador.user.model.PositionEntity;

public interface OnLocationGetListener {
    /**
     * 定位成功后回调函数
     */
    void onLocationGet(PositionEntity positionEntity);

    /**
     * 定位失败
     */
    void onLocationError(int errorCode);

    /**
     * 逆地址编码
     */
    void onRegecodeGet(PositionEntity positionEntity);

    /**
     * poi检索
     */
    void onPoiResult(PoiResult result);
}
