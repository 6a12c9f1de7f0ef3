/* Stand-in for AMap navigation (a route and voice navigation UI; the served navi package bundles
   another map version, so it is not used): written from this app's calls. It shows no route page: showRouteActivity logs the request, and the
   callback hears nothing. */
package com.amap.api.navi;

import android.content.Context;
import android.util.Log;

public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        Log.i("AmapNaviPage", "route navigation not available here: " + params);
    }
}
