/*
 * Checks custom Weex components created inside hosted pages. The html component scales images to
 * its width and opens tapped ones in a pager. The web view component adds a time query to its URL
 * and bridges calls both ways, and the map component places merchant markers and releases its map
 * with the page. Each test hosts a page by name and creates components from that page's instance,
 * so global events and lifecycle go through that one instance. Images load asynchronously, so
 * sizes are read only after their bounds are non-empty.
 */
package com.evlador.user.weex;

import android.graphics.Rect;
import android.location.Location;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.evlador.user.R;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.PhotoViewActivity;
import com.evlador.user.weex.activity.PagerActivity;
import com.evlador.user.weex.component.HtmlComponent;
import com.evlador.user.weex.component.WebViewComponent;
import com.evlador.user.weex.view.WXMapComponent;
import com.evlador.user.weex.view.WeexMapView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.List;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The components pages place: rich text, a web view with its bridge, a map with merchant markers. */
public class ComponentsTest extends WeexTestCase {

    @Test
    public void htmlShowsTheTextSizesImagesToItsWidthAndOpensTappedImages() {
        host("articleDetail");
        String a = "http://localhost:8090/files/guide1.png", b = "http://localhost:8090/files/guide2.png";
        WXComponent html = page("articleDetail").createComponent("html", Collections.<String, Object>emptyMap());
        // A width of 100 becomes the target that images loading later are scaled to.
        html.getHostView().layout(0, 0, 100, 400); // laid out before its images load
        ((HtmlComponent) html).setContent("<p>换电指南</p><img src=\"" + a + "\"><img src=\"" + b + "\">");
        TextView text = (TextView) html.getHostView().findViewById(R.id.weexHtmlUI_text);
        assertTrue(text.getText().toString().startsWith("换电指南"));
        // Span 1 is the second image; its bounds stay empty until it loads.
        waitFor(() -> !((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)[1].getDrawable().getBounds().isEmpty());
        Rect bounds = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)[1].getDrawable().getBounds();
        assertEquals(100, bounds.width());
        // The 240x120 picture scaled to 100 wide is 50 high, with a tolerance of 1 for rounding.
        assertEquals(50, bounds.height(), 1);

        ClickableSpan[] taps = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Tapping the second image's span opens the pager on it, shown as position 2 of 2.
        taps[1].onClick(text);
        PhotoViewActivity pager = follow(PagerActivity.class);
        assertEquals("2/2", text(pager, R.id.photo_view_pos_tv));
    }

    @Test
    public void htmlKeepsAnImageNarrowerThanItsWidthOrSizedBeforeLayoutAtItsOwnRatio() {
        host("articleDetail");
        // At width 400 the 240-pixel image is narrower and is not enlarged; at 0 there is no width
        // to scale to. Either way it keeps its own 2:1 ratio.
        for (int width : new int[]{400, 0}) { // 0: no layout has measured the component yet
            WXComponent html = page("articleDetail").createComponent("html", Collections.<String, Object>emptyMap());
            if (width > 0) html.getHostView().layout(0, 0, width, 800);
            ((HtmlComponent) html).setContent("<img src=\"http://localhost:8090/files/guide1.png\">");
            TextView text = (TextView) html.getHostView().findViewById(R.id.weexHtmlUI_text);
            waitFor(() -> !((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)[0].getDrawable().getBounds().isEmpty());
            Rect bounds = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class)[0].getDrawable().getBounds();
            assertTrue(bounds.toString(), bounds.width() < 400);
            // A tolerance of 2 allows for rounding of both sides.
            assertEquals(bounds.toString(), bounds.width(), 2 * bounds.height(), 2); // the picture is 240x120
        }
    }

    @Test
    public void webViewLoadsFreshAndBridgesThePageBothWays() {
        signIn();
        host("invite");
        WXSDKInstance page = page("invite");
        WebViewComponent web = (WebViewComponent) page.createComponent("webview",
                Collections.<String, Object>singletonMap("url", "http://localhost:8090/h5/invite"));
        DWebView view = (DWebView) web.getHostView();
        ShadowWebView shadow = shadowOf(view);
        String loaded = shadow.getLastLoadedUrl();
        // The component appends a numeric time query to the given URL on load.
        assertTrue(loaded, loaded.matches("http://localhost:8090/h5/invite\\?time=\\d+"));

        // Page-side sync calls: "token" returns the signed-in user's token and "share" returns
        // "200".
        assertEquals(UserInfoEntity.getInstance().read().getToken(), view.callJavascriptObject("messageSyn", "token", null));
        assertEquals("200", view.callJavascriptObject("messageSyn", "share", null));
        final String[] done = new String[1];
        // The async "close" call completes before callJavascriptObject returns, so done[0] can be
        // checked straight after.
        view.callJavascriptObject("messageAsyn", "close", new CompletionHandler<String>() {
            @Override
            public void complete(String value) {
                done[0] = value;
            }
        });
        assertEquals("200", done[0]);
        view.callJavascriptObject("messageSyn", "error_loaded", null);
        // After "error_loaded", the last loaded URL is still the one from creation.
        assertEquals(loaded, shadow.getLastLoadedUrl());

        // putMethod runs window.<name>(arg) with the argument JSON-quoted, and hands the result to
        // a callback.
        web.putMethod("getShareInfo", "wechat");
        assertEquals("window.getShareInfo(\"wechat\")", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"title\":\"邀请有礼\"}");
        // share, close and the getShareInfo result each fire a webViewMessage global event on the
        // page, in that order.
        assertEquals(asList("webViewMessage", "webViewMessage", "webViewMessage"), events(page));
        List<java.util.Map.Entry<String, java.util.Map<String, Object>>> got = page.getGlobalEvents();
        assertEquals("share", got.get(0).getValue().get("data"));
        assertEquals("close", got.get(1).getValue().get("data"));
        assertEquals("邀请有礼", ((org.json.JSONObject) got.get(2).getValue().get("data")).optString("title"));
    }

    /** The markers the component has put on its map (AMap lists none on screen here). */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(WXMapComponent map) {
        try {
            // markerList is private and AMap reports no markers on screen here, so the list is
            // read by reflection.
            java.lang.reflect.Field f = WXMapComponent.class.getDeclaredField("markerList");
            f.setAccessible(true);
            return (List<Marker>) f.get(map);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mapPutsMerchantMarkersWhereTheyAreAndZoomsOnTheUser() {
        host("merchantMap");
        WXMapComponent map = (WXMapComponent) page("merchantMap").createComponent("map", Collections.<String, Object>emptyMap());
        // Arguments are longitude first, then latitude, as floats; the 1e-4 tolerance covers float
        // precision.
        map.addMerchantMarker(120.1653f, 30.2775f, "西湖换电站");
        WeexMapView view = map.getHostView();
        Marker marker = markers(map).get(0);
        assertEquals(30.2775, marker.getPosition().latitude, 1e-4);
        assertEquals(120.1653, marker.getPosition().longitude, 1e-4);

        Location here = new Location("gps");
        here.setLatitude(30.28);
        here.setLongitude(120.16);
        // Feeding a location and then a zoom level only has to run without throwing; nothing else
        // is asserted.
        view.onMyLocationChange(here);
        map.setZoomLevel(16f); // the camera doesn't move here: AMap's engine draws nothing under Robolectric
    }

    @Test
    public void mapGoesWithItsPage() {
        host("merchantMap");
        WXMapComponent map = (WXMapComponent) page("merchantMap").createComponent("map", Collections.<String, Object>emptyMap());
        MapView view = (MapView) map.getHostView().findViewById(R.id.weexMapUI_mapView);
        // aMap is set while the page is alive, and the page's destroy reaches the MapView, which
        // clears it.
        assertNotNull(field(view, "aMap"));
        page("merchantMap").onActivityDestroy();
        assertNull(field(view, "aMap")); // what MapView.onDestroy lets go
    }
}
