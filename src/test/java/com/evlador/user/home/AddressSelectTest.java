package com.evlador.user.home;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.evlador.user.R;
import com.evlador.user.ui.AddressSelectActivity;
import com.evlador.user.ui.SearchListActivity;
import com.evlador.user.utils.LocationTask;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: picking an address on a map for a Weex page. AMap's place search and reverse geocoding are
 * network services out of reach here: they answer with an error, so the lists stay empty.
 */
public class AddressSelectTest extends MapTestCase {

    @Test
    public void aFixCentresTheSearchButWithoutPlacesNothingCanBePicked() throws Exception {
        // the app's one location task keeps the first context it was given; this test's app is new
        Field task = LocationTask.class.getDeclaredField("mLocationTask");
        task.setAccessible(true);
        task.set(null, null);
        grantLocation();
        // as CustomAddressMap.openAddressMap opens it (no range)
        AddressSelectActivity address = launch(AddressSelectActivity.class, null);
        ViewPager tabs = (ViewPager) address.findViewById(R.id.addressSelectUI_viewPager);
        assertEquals(4, tabs.getAdapter().getCount());
        assertEquals("写字楼", tabs.getAdapter().getPageTitle(1));
        EditText search = (EditText) address.findViewById(R.id.addressSelectUI_searchEdit);
        View clear = address.findViewById(R.id.addressSelectUI_clearImg);
        search.setText("武林");
        assertEquals(View.GONE, clear.getVisibility());  // no place to search around yet

        address.onMapLoaded();  // the map's renderer reports it is ready: a single fix is asked for
        gpsFixUntil(30.2750, 120.1660, () -> field(address, "positionEntity") != null);
        search.performClick();
        assertEquals(View.VISIBLE, address.findViewById(R.id.addressSelectUI_searchLayout).getVisibility());
        assertEquals(View.GONE, address.findViewById(R.id.addressSelectUI_mapLayout).getVisibility());
        search.setText("武林广场");
        assertEquals(View.VISIBLE, clear.getVisibility());
        click(address, R.id.addressSelectUI_cancelButton);
        assertEquals(View.VISIBLE, address.findViewById(R.id.addressSelectUI_mapLayout).getVisibility());
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        // a pan far from the fix is taken as it is (no range was given), and is geocoded
        address.onCameraChangeFinish(new CameraPosition(new LatLng(31.24, 121.505), 17, 0, 0));
        advance(1000);
        assertNotEquals("您选的位置与定位信息相差太大!", lastToast());
        // no places came back: the lists have nothing to pick
        ListView all = (ListView) tabs.getChildAt(0).findViewById(R.id.listPagerUI_listView);
        assertEquals(0, all.getAdapter().getCount());
        click(address, R.id.addressSelectUI_backImg);
        assertTrue(address.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(address).getResultCode());
    }

    @Test
    public void aCameraThatSettlesBeforeTheFirstFixWaitsForIt() {
        AddressSelectActivity address = launch(AddressSelectActivity.class, new Intent().putExtra("distance", 1000));
        address.onCameraChangeFinish(new CameraPosition(new LatLng(30.2750, 120.1660), 17, 0, 0));
        advance(1000);
        assertNotEquals("您选的位置与定位信息相差太大!", lastToast());
        assertFalse(address.isFinishing());
    }

    /** AMap's place search is out of reach here: its answers are handed to the screen as AMap hands them. */
    @Test
    @SuppressWarnings("unchecked")
    public void aPlaceIsPickedFromTheTabItWasTappedIn() {
        AddressSelectActivity address = launch(AddressSelectActivity.class, null);
        ViewPager tabs = (ViewPager) address.findViewById(R.id.addressSelectUI_viewPager);
        address.onPoiResult(places(new PoiItem("a", new LatLonPoint(30.2741, 120.1653), "武林广场", "")));
        tabs.setCurrentItem(1);
        idle();
        address.onPoiResult(places(new PoiItem("b", new LatLonPoint(30.2600, 120.2100), "钱江国际大厦", "")));
        tabs.setCurrentItem(0);
        idle();
        ListView all = ((List<ListView>) field(address, "mapListViews")).get(0);
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        assertTrue(address.isFinishing());
        assertEquals("武林广场", shadowOf(address).getResultIntent().getStringExtra("resultAddress"));
        assertEquals("30.2741", shadowOf(address).getResultIntent().getStringExtra("latitude"));
    }

    private static PoiResult places(PoiItem... pois) {
        return PoiResult.createPagedResult(null, null, null, null, 10, 1, new ArrayList<>(Arrays.asList(pois)));
    }

    @Test
    public void theSearchListOnlyClosesItsKeyboardAndCancelLeaves() {
        SearchListActivity list = launch(SearchListActivity.class, null);
        EditText box = (EditText) list.findViewById(R.id.searchUI_searchEdit);
        box.setText("武林");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, ((android.support.v7.widget.RecyclerView) list.findViewById(R.id.searchUI_recyclerView)).getAdapter().getItemCount());
        click(list, R.id.searchUI_cancelButton);
        assertTrue(list.isFinishing());
    }
}
