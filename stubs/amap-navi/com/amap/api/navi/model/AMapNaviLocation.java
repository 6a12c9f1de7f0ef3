/* Stand-in for AMap navigation (a route and voice navigation UI; the served navi package bundles
   another map version, so it is not used): written from this app's calls. A position reported during navigation; none is reported here. */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
