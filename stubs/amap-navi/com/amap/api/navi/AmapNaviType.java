/* Stand-in for AMap navigation (a route and voice navigation UI; the served navi package bundles
   another map version, so it is not used): written from this app's calls. The kind of route. */
package com.amap.api.navi;

public enum AmapNaviType {
    DRIVER
}
