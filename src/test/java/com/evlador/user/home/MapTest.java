package com.evlador.user.home;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.evlador.user.R;
import com.evlador.user.ui.MapActivity;
import com.evlador.user.ui.ShopDetailActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;
import com.obdavex.library.util.KSharedPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B7: the full-screen map. Its renderer does not run here, so the user's taps on a marker or the
 * map, and the settling of the camera after a pan, are handed to the screen as AMap hands them on.
 */
public class MapTest extends MapTestCase {

    /** As IntentHelper.gotoMap opens it, from Home ("") or for a battery (its id). */
    private static MapActivity openMap(String from) {
        return launch(MapActivity.class, new Intent().putExtra("from", from));
    }

    /** Taps the marker of the seeded store 1 and returns the card it opens. */
    private static PopupWindow tapStoreOne(MapActivity map) {
        return tapStore(map, 30.2747);
    }

    /** Taps the marker of the seeded store at this latitude and returns the card it opens. */
    private static PopupWindow tapStore(MapActivity map, double latitude) {
        for (Marker m : markers(map)) if (m.getPosition().latitude == latitude) map.onMarkerClick(m);
        idle();
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(card.isShowing());
        return card;
    }

    private static void settle(MapActivity map) {
        map.onCameraChangeFinish(new CameraPosition(new LatLng(30.2747, 120.1655), 14, 0, 0));
        idle();
    }

    @Test
    public void browsingShowsTheStoresAroundTheFixWithACardThatOpensTheShop() {
        grantLocation();
        MapActivity map = openMap("");
        assertEquals(View.GONE, map.findViewById(R.id.map_comfirm_tv).getVisibility());
        gpsFixUntil(30.2750, 120.1660, () -> markers(map).size() == 4);
        PopupWindow card = tapStoreOne(map);
        View shop = card.getContentView();
        assertEquals("武林广场换电站", text(shop, R.id.shop_name_tv));
        assertEquals("库存：12", text(shop, R.id.shop_sku_tv));
        assertEquals("租赁：128", text(shop, R.id.shop_lease_count_tv));
        assertTrue(text(shop, R.id.shop_distance_tv).matches("0\\.\\d+km"));
        shop.findViewById(R.id.shopViewRootLl).performClick();
        assertEquals("1", startedAmong(ShopDetailActivity.class).getStringExtra("id"));
        assertEquals("滨江江南大道服务点", text(tapStore(map, 30.208).getContentView(), R.id.shop_name_tv));
        map.onMapClick(new LatLng(30.27, 120.17));
        assertFalse(card.isShowing());
    }

    @Test
    public void aSettledCameraReloadsTheStoresOnlyBeyond200mFromTheLastLoad() {
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "longitude", "120.1655");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "latitude", "30.2747");
        MapActivity map = openMap("");
        denyPermissions();
        waitFor(() -> markers(map).size() == 4);
        PopupWindow card = tapStoreOne(map);
        String near = text(card.getContentView(), R.id.shop_distance_tv);
        assertEquals("0.00km", near);
        // the map's centre after the pan (its engine-less projection here puts it at 0,0): far, so
        // the card closes and the stores are loaded again for that centre
        settle(map);
        assertFalse(card.isShowing());
        waitFor(() -> !near.equals(text(tapStoreOne(map).getContentView(), R.id.shop_distance_tv)));
        // settling again at the same centre is within 200 m: nothing reloads and the card stays
        PopupWindow again = tapStoreOne(map);
        settle(map);
        assertTrue(again.isShowing());
    }

    @Test
    public void choosingForABatteryLeasesAtTheTappedStoreOnly() {
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "longitude", "120.1655");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "latitude", "30.2747");
        signIn();
        MapActivity map = openMap("1");
        denyPermissions();
        waitFor(() -> markers(map).size() == 4);
        click(map, R.id.map_comfirm_tv);
        assertEquals("暂未选择任何店铺", lastToast());
        assertNull(nextStarted());
        PopupWindow card = tapStoreOne(map);
        assertFalse(card.getContentView().findViewById(R.id.shopViewRootLl).isClickable());
        assertEquals("陆家嘴换电站", text(tapStore(map, 31.24).getContentView(), R.id.shop_name_tv));
        click(map, R.id.map_comfirm_tv);
        WeexPageParams page = (WeexPageParams) startedAmong(WeexPageActivity.class).getSerializableExtra("params");
        assertEquals("lease", page.getName());
        assertEquals("1", page.getQuery().getString("id"));
        assertEquals("陆家嘴换电站", page.getQuery().getJSONObject("storeInfo").getString("service_name"));
    }
}
