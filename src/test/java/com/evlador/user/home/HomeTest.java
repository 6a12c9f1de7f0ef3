/*
 * Tests the Home tab of the main screen. The place comes either from a GPS fix fed through
 * `gpsFixUntil` or from coordinates and a city name stored before launch with permissions then
 * denied. With that place, the test checks the shop count, the map markers, the banner and the
 * middle ad. Other tests cover the redirect to sign-in for signed-out entries, the emptying of the
 * screen when a reloaded place has no stores or top ads, and the signed-in navigation with the
 * unread-message dot.
 */
package com.evlador.user.home;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.maps.model.Marker;
import com.evlador.user.R;
import com.evlador.user.fragments.FindFragment;
import com.evlador.user.fragments.HomeFragment;
import com.evlador.user.ui.AreaCityActivity;
import com.evlador.user.ui.GoodServiceShopActivity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.MapActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.MessageListActivity;
import com.evlador.user.ui.ShopDetailActivity;
import com.evlador.user.ui.WebViewActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;
import com.obdavex.library.util.KSharedPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;

import java.util.List;

import cn.bingoogolapple.bgabanner.BGABanner;
import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** B1–B5, B8: the Home tab of the main screen. */
public class HomeTest extends MapTestCase {

    /**
     * The coordinates and city name must be written before launch, because the screen reads them
     * when it starts. The permission request made at launch is then refused, so the screen falls
     * back to this stored place.
     */
    private static MapLocActivity mainWithStoredPlace() {
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "longitude", "120.1655");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "latitude", "30.2747");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "tagName_info", "tagName", "杭州市");
        MapLocActivity main = launch(MapLocActivity.class, null);
        denyPermissions();
        return main;
    }

    @Test
    public void aGpsFixShowsTheNearbyStoresBannersAndMiddleAdAndIsStored() {
        grantLocation();
        MapLocActivity main = launch(MapLocActivity.class, null);
        // Fix updates keep being fed until Home has written its shop count. Only then is the rest
        // of the screen checked.
        gpsFixUntil(30.2750, 120.1660, () -> text(main, R.id.home_service_shop_count_tv).length() > 0);
        assertEquals("共4家门店", text(main, R.id.home_service_shop_count_tv));
        List<Marker> markers = markers(fragment(main, HomeFragment.class));
        // There are four markers, one for each store returned for the fix.
        assertEquals(4, markers.size());
        // the nearest store first (it gets the big icon and the distance window)
        assertEquals(30.2747, markers.get(0).getPosition().latitude, 1e-9);
        // AMap's own coordinates of the fix, stored for the screens that read the place
        assertEquals(30.2750, Double.parseDouble(KSharedPUtil.readString(main, "location_info", "latitude")), 0.01);
        // The tolerance of 0.01 degrees allows the stored value to differ a little from the raw
        // fix fed above.
        assertEquals(120.1660, Double.parseDouble(KSharedPUtil.readString(main, "location_info", "longitude")), 0.01);
        // "find_location": the Find tab has its nearby shops too
        RecyclerView findShops = (RecyclerView) fragment(main, FindFragment.class).getView().findViewById(R.id.near_shop_rv);
        // Find's nearby list fills even though its tab has never been shown.
        waitFor(() -> findShops.getAdapter().getItemCount() == 4);

        BGABanner banner = (BGABanner) main.findViewById(R.id.banner);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // The banner's first child is its ViewPager. The test waits until it has an adapter and at
        // least one page view.
        waitFor(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
        assertEquals(2, pages.getAdapter().getCount());
        advance(3000);  // more than one banner: they play by themselves
        // After 3000 ms, auto-play has moved the banner from page 0 to page 1 on its own.
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0, false);
        // The middle ad becomes visible once the ads have loaded.
        waitFor(() -> main.findViewById(R.id.home_middle_image_ll).getVisibility() == View.VISIBLE);
        // the first banner's action opens its article
        pages.getChildAt(0).performClick();
        // The banner action's article id reaches the web screen as the "params" extra.
        assertEquals("1", startedAmong(WebViewActivity.class).getStringExtra("params"));
        click(main, R.id.home_service_shop_count_tv);
        assertEquals("", startedAmong(MapActivity.class).getStringExtra("from"));
    }

    @Test
    public void deniedLocationFallsBackToTheStoredPlaceOrARegionAndSignedOutEntriesAskToSignIn() {
        // With no stored place and location refused, the screen sends the user to the region
        // picker.
        launch(MapLocActivity.class, null);
        denyPermissions();
        assertStarted(AreaCityActivity.class);

        MapLocActivity main = mainWithStoredPlace();
        waitFor(() -> text(main, R.id.home_service_shop_count_tv).length() > 0);
        // The top label shows the stored city name, and stores and markers load for the stored
        // coordinates.
        assertEquals("杭州市", text(main, R.id.top_area_city_tv));
        assertEquals("共4家门店", text(main, R.id.home_service_shop_count_tv));
        assertEquals(4, markers(fragment(main, HomeFragment.class)).size());
        RecyclerView hot = (RecyclerView) main.findViewById(R.id.hot_lease_rv);
        waitFor(() -> hot.getAdapter().getItemCount() == 2);
        // While signed out, there is no unread count, so the dot stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.iv_tab3_red_dot).getVisibility());
        // The rent button, the support icon and the message icon each open the sign-in screen
        // while signed out.
        item(hot, 0).findViewById(R.id.hot_lease_item_go_tv).performClick();
        assertStarted(LoginActivity.class);
        click(main, R.id.home_kefu_iv);
        assertStarted(LoginActivity.class);
        click(main, R.id.home_message_iv);
        assertStarted(LoginActivity.class);
    }

    @Test
    public void locationAllowedWithTheCameraAndStorageRefusedStillLocates() {
        // Only fine location is granted. `denyPermissions` then refuses the rest of the request,
        // but a fix is still taken and stores still load.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        MapLocActivity main = launch(MapLocActivity.class, null);
        denyPermissions();
        gpsFixUntil(30.2750, 120.1660, () -> text(main, R.id.home_service_shop_count_tv).length() > 0);
        assertEquals("共4家门店", text(main, R.id.home_service_shop_count_tv));
    }

    @Test
    public void aPlaceWithNoStoresAndNoTopAdsEmptiesTheCountMarkersAndBanner() {
        MapLocActivity main = mainWithStoredPlace();
        ViewPager pages = (ViewPager) ((BGABanner) main.findViewById(R.id.banner)).getChildAt(0);
        // Both the count and the banner have to be loaded before the tables change, so the zero
        // results below can only come from the reload.
        waitFor(() -> text(main, R.id.home_service_shop_count_tv).equals("共4家门店") && pages.getAdapter().getCount() == 2);
        // the stand-in answers no data for these, as the server does for a place with none
        Server.table("stores").clear();
        Server.table("ads").removeIf(ad -> ad.get("position").getAsString().equals("user_homeTop"));
        // Posting the city name under "location" reloads Home for the same place. No stores gives
        // "共0家门店" and no markers, and no top ads leaves the banner with 0 pages.
        EventBus.getDefault().post("杭州市", "location");
        waitFor(() -> text(main, R.id.home_service_shop_count_tv).equals("共0家门店"));
        assertEquals(0, markers(fragment(main, HomeFragment.class)).size());
        waitFor(() -> pages.getAdapter().getCount() == 0);
    }

    @Test
    public void signedInItOpensBatteriesShopsAndChatAndTheUnreadDotFollowsReading() {
        Server.table("notices").clear();  // one unread message left
        // Signs in before launch, so the unread count is fetched while Home loads.
        signIn();
        MapLocActivity main = mainWithStoredPlace();
        View dot = main.findViewById(R.id.iv_tab3_red_dot);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);

        RecyclerView hot = (RecyclerView) main.findViewById(R.id.hot_lease_rv);
        RecyclerView shops = (RecyclerView) main.findViewById(R.id.good_service_shop_rv);
        waitFor(() -> hot.getAdapter().getItemCount() == 2 && shops.getAdapter().getItemCount() == 4);
        // The second hot row opens the Weex page "batteryList" with id "2".
        item(hot, 1).findViewById(R.id.hot_lease_item_go_tv).performClick();
        WeexPageParams page = (WeexPageParams) startedAmong(WeexPageActivity.class).getSerializableExtra("params");
        assertEquals("batteryList", page.getName());
        assertEquals("2", page.getQuery().getString("id"));
        // quality shops: best score first
        assertEquals("滨江江南大道服务点", text(item(shops, 0), R.id.good_service_shop_item_name_tv));
        item(shops, 0).performClick();
        // The first quality shop, the one with the best score, opens its detail page with id "3".
        assertEquals("3", startedAmong(ShopDetailActivity.class).getStringExtra("id"));
        click(main, R.id.home_more_shop_tv);
        assertStarted(GoodServiceShopActivity.class);
        click(main, R.id.home_kefu_iv);  // the chat stand-in opens nothing
        assertNull(nextStarted());

        click(main, R.id.home_message_iv);
        MessageListActivity inbox = follow(MessageListActivity.class);
        click(inbox, R.id.message_fl);
        RecyclerView messages = (RecyclerView) inbox.findViewById(R.id.message_rv);
        waitFor(() -> messages.getAdapter().getItemCount() > 0 && messages.getChildCount() > 0);
        item(messages, 0).performClick();
        // Reading the only unread message clears the dot on the main screen, which is still
        // running behind the inbox.
        waitFor(() -> dot.getVisibility() == View.GONE);
    }
}
