/*
 * Tests the city and region picker: what a choice stores in the "location_info" and "tagName_info"
 * preferences, and which open screens reload after it. The first test opens the store picker and
 * the picker screen from the main screen and follows a province tap, then a city tap. It then
 * checks that Home's shop count, Find's nearby shops and the store list all follow the chosen
 * city. The other tests change the server's "regions" table to cover two cases: a province with no
 * cities, and a hot city that can no longer be found by name. A final test covers the bottom area
 * dialog.
 */
package com.evlador.user.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.evlador.user.R;
import com.evlador.user.fragments.FindFragment;
import com.evlador.user.model.BatteryInfoBean;
import com.evlador.user.ui.AreaCityActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.SelectShopActivity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.view.AreaBottomDialog;
import com.google.gson.JsonObject;
import com.obdavex.library.util.KSharedPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** B6: choosing a city or region, what it stores and posts, and the screens that reload on it. */
public class AreaCityTest extends MapTestCase {

    /**
     * Reads one preference string through the application context rather than an activity's, so
     * the value can be read after the picker has finished.
     */
    private static String stored(String file, String key) {
        return KSharedPUtil.readString(RuntimeEnvironment.getApplication(), file, key);
    }

    /**
     * Returns the picker's single list once it holds `size` rows and has laid out at least one
     * child. `item()` needs a laid-out row, so a count alone is not enough.
     */
    private static RecyclerView list(AreaCityActivity area, int size) {
        RecyclerView rv = (RecyclerView) area.findViewById(R.id.area_city_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == size && rv.getChildCount() > 0);
        return rv;
    }

    @Test
    public void choosingACityStoresItAndHomeFindAndTheStorePickerReload() {
        MapLocActivity main = launch(MapLocActivity.class, null);
        // The store picker is opened through the same helper the app uses, with a battery parsed
        // from JSON (id "1"). `startedAmong` then picks that intent out of those started, and
        // `launch` builds the screen from it.
        IntentHelper.gotoSelectStoreAct(main, JSONObject.parseObject("{\"id\":\"1\",\"name\":\"48V20Ah\"}", BatteryInfoBean.class));
        SelectShopActivity picker = launch(SelectShopActivity.class, startedAmong(SelectShopActivity.class));
        RecyclerView stores = (RecyclerView) picker.findViewById(R.id.recycleView);
        // Before any city is chosen, the picker shows three stores.
        waitFor(() -> stores.getAdapter().getItemCount() == 3);

        click(main, R.id.top_area_city_tv);
        AreaCityActivity area = launch(AreaCityActivity.class, startedAmong(AreaCityActivity.class));
        ViewGroup hot = (ViewGroup) area.findViewById(R.id.flowlayout);
        // The hot-city chips are filled from the server, so the test waits for both of them before
        // reading the first one.
        waitFor(() -> hot.getChildCount() == 2);
        assertEquals("杭州市", ((android.widget.TextView) hot.getChildAt(0)).getText().toString());
        RecyclerView provinces = list(area, 2);
        assertEquals("浙江省", text(item(provinces, 0), R.id.item_area_city_name_tv));
        item(provinces, 0).performClick();
        // The cities reuse the same view, and both lists have two rows. The size check alone
        // therefore already passes on the old province rows, and only the text wait below proves
        // that the list was switched.
        RecyclerView cities = list(area, 2);
        // the city list replaces the provinces in the same view once the server has answered
        waitFor(() -> text(item(cities, 1), R.id.item_area_city_name_tv).equals("宁波市"));
        // Once a province is chosen, its label shows the province name and the city label shows
        // its prompt until a city is tapped.
        assertEquals("浙江省", text(area, R.id.province_tv));
        assertEquals("请选择", text(area, R.id.city_tv));
        // Tapping the first city finishes the screen. It stores area id 330100 and the city's
        // coordinates in "location_info", and the city and province names in "tagName_info".
        item(cities, 0).performClick();
        waitFor(area::isFinishing);
        assertEquals("330100", stored("location_info", "area_id"));
        assertEquals("120.153576", stored("location_info", "longitude"));
        assertEquals("30.287459", stored("location_info", "latitude"));
        assertEquals("杭州市", stored("tagName_info", "tagName"));
        assertEquals("浙江省", stored("tagName_info", "province"));

        // "location": Home, Find and the store picker load again for the chosen city
        assertEquals("杭州市", text(main, R.id.top_area_city_tv));
        // Home's shop count is reloaded asynchronously after the choice, so the test waits for the
        // new text instead of asserting it at once.
        waitFor(() -> text(main, R.id.home_service_shop_count_tv).equals("共4家门店"));
        RecyclerView findShops = (RecyclerView) fragment(main, FindFragment.class).getView().findViewById(R.id.near_shop_rv);
        waitFor(() -> findShops.getAdapter().getItemCount() == 4);
        assertEquals("杭州市", text(picker, R.id.area_name_tv));
        // The store picker has stayed open behind the other screens, and its first row changes
        // once its list has been reloaded for the chosen city.
        waitFor(() -> text(item(stores, 0), R.id.item_name_tv).equals("西湖文化广场服务点"));
    }

    @Test
    public void aHotCityIsChosenAtOnceAndAProvinceWithoutCitiesChoosesNothing() {
        // Adds a top-level province (pid "0") that no city row points to. The server then lists
        // three provinces, and this one comes last.
        JsonObject island = new JsonObject();
        island.addProperty("id", "710000");
        island.addProperty("pid", "0");
        island.addProperty("name", "台湾省");
        Server.table("regions").add(island);
        AreaCityActivity area = launch(AreaCityActivity.class, null);
        RecyclerView provinces = list(area, 3);
        item(provinces, 2).performClick();
        // Tapping the new province hides the city row (INVISIBLE, not GONE) instead of listing
        // cities. The screen stays open and no area id is written.
        waitFor(() -> area.findViewById(R.id.city_ll).getVisibility() == View.INVISIBLE);
        assertEquals("台湾省", text(area, R.id.province_tv));
        assertFalse(area.isFinishing());
        assertEquals("", stored("location_info", "area_id"));

        ViewGroup hot = (ViewGroup) area.findViewById(R.id.flowlayout);
        waitFor(() -> hot.getChildCount() == 2);
        // The second hot chip is chosen at once, without going through its province. It stores
        // 310100 with its coordinates and name, then finishes the screen.
        hot.getChildAt(1).performClick();
        waitFor(area::isFinishing);
        assertEquals("310100", stored("location_info", "area_id"));
        assertEquals("121.472644", stored("location_info", "longitude"));
        assertEquals("上海市", stored("tagName_info", "tagName"));
        // After the choice, the chosen chip is no longer clickable, while the other one still is.
        assertTrue(hot.getChildAt(0).isClickable() && !hot.getChildAt(1).isClickable());
    }

    @Test
    public void aHotCityThatIsNotFoundLeavesItsProvincesCitiesToChooseFrom() {
        AreaCityActivity area = launch(AreaCityActivity.class, null);
        // Both lists are waited for first, so the renaming below only affects the lookup made when
        // the chip is tapped.
        list(area, 2);
        ViewGroup hot = (ViewGroup) area.findViewById(R.id.flowlayout);
        waitFor(() -> hot.getChildCount() == 2);
        // the server no longer finds Shanghai by its names
        for (JsonObject region : Server.table("regions")) if (region.get("id").getAsString().equals("310000")) region.addProperty("name", "沪");
        hot.getChildAt(1).performClick();
        waitForToast("未找到该地区");
        // When the lookup fails, a toast is shown and the list moves on to the province's cities,
        // here a single row. Picking that row still stores 310100.
        RecyclerView cities = list(area, 1);
        waitFor(() -> text(item(cities, 0), R.id.item_area_city_name_tv).equals("上海市"));
        item(cities, 0).performClick();
        assertEquals("上海市", text(area, R.id.city_tv));
        assertEquals("310100", stored("location_info", "area_id"));
    }

    @Test
    public void areaDialogListsTheChosenProvincesCitiesAgainWhenItsCityTabIsTapped() {
        AreaBottomDialog dialog = new AreaBottomDialog(launch(AreaCityActivity.class, null));
        // A one-element array lets the listener lambda record the chosen pair, since a local it
        // captures must be effectively final.
        final String[] chosen = new String[1];
        dialog.setOnSelectAreaListener((province, city) -> chosen[0] = province + " " + city);
        dialog.show();
        idle();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.areaDialog_recyclerView);
        item(list, 3).performClick();
        // Taps the province tab and then the city tab. The city tab lists the cities of the
        // province chosen at row 3 again, so row 1 gives "浙江省 宁波市".
        dialog.findViewById(R.id.areaDialog_provinceTx).performClick();
        dialog.findViewById(R.id.areaDialog_cityTx).performClick();
        item(list, 1).performClick();
        assertEquals("浙江省 宁波市", chosen[0]);
    }
}
