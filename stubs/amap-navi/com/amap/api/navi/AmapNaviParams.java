/* Stand-in for AMap navigation (a route and voice navigation UI; the served navi package bundles
   another map version, so it is not used): written from this app's calls. Start, way points, destination and kind of a route. */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    private final Poi end;
    private final AmapNaviType naviType;

    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType) {
        this.end = end;
        this.naviType = naviType;
    }

    @Override
    public String toString() {
        return naviType + " route to " + (end == null ? null : end.getName());
    }
}
