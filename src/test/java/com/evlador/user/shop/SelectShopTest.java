/*
 * Exercises the store picker opened for a chosen battery. It lists only the stores holding that
 * battery, sorts through a popup menu, filters by name search, and on confirm passes the checked
 * store and the battery to the "lease" Weex page. open() writes position and city to shared
 * preferences before launch, then waits for two bound store rows, which every test relies on.
 * Confirm is refused with a toast while nothing is checked, and tapping a checked row again
 * unchecks it. The last test checks that a cancelled search name does not come back in later
 * reloads.
 */
package com.evlador.user.shop;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.evlador.user.R;
import com.evlador.user.home.MapTestCase;
import com.evlador.user.model.BatteryInfoBean;
import com.evlador.user.ui.AreaCityActivity;
import com.evlador.user.ui.MapActivity;
import com.evlador.user.ui.SelectShopActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;
import com.obdavex.library.util.KSharedPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** C3: picking a store for the battery a lease page chose (Weex goLocal "select_store"). */
public class SelectShopTest extends MapTestCase {

    /** As goLocal("select_store", {batteryInfo}) opens it, near the seeded store 1. */
    private static SelectShopActivity open() {
        // The activity reads position and city name on start, so they must be written before
        // launch.
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "longitude", "120.1655");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "latitude", "30.2747");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "tagName_info", "tagName", "杭州市");
        // The battery arrives as a parsed BatteryInfoBean extra. Its id "2" becomes the lease
        // page's query id, and brand plus name form the header text.
        BatteryInfoBean battery = JSONObject.parseObject("{\"id\":\"2\",\"name\":\"60V24Ah 石墨烯电池组\",\"brand_name\":\"超威\","
                + "\"single_model\":\"12V24Ah\"}", BatteryInfoBean.class);
        SelectShopActivity picker = launch(SelectShopActivity.class, new Intent().putExtra("batteryInfo", battery));
        // Two seeded stores hold this battery; waiting for bound rows keeps first() from reading a
        // missing child.
        waitFor(() -> stores(picker).getAdapter().getItemCount() == 2 && stores(picker).getChildCount() > 0);
        return picker;
    }

    private static RecyclerView stores(SelectShopActivity picker) {
        return (RecyclerView) picker.findViewById(R.id.recycleView);
    }

    private static String first(SelectShopActivity picker) {
        return text(item(stores(picker), 0), R.id.item_name_tv);
    }

    private static void sortBy(SelectShopActivity picker, int choice, String firstStore) {
        // The distance column opens a popup of sort choices instead of sorting itself. The latest
        // popup window is taken from the shadow application, and its choice-th row is tapped.
        click(picker, R.id.sort_layout_distance_ll);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        item((RecyclerView) menu.getContentView().findViewById(R.id.recyclerView), choice).performClick();
        // The reload after a choice is asynchronous, so the wait ends when the expected store
        // leads.
        waitFor(() -> firstStore.equals(first(picker)));
    }

    private static void search(SelectShopActivity picker, String name) {
        EditText box = (EditText) picker.findViewById(R.id.search_store_et);
        box.setText(name);
        // Search runs on the keyboard's search action, not on text change, so the action is fired
        // directly; idle() runs the work it posts.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void aCheckedStoreIsLeasedFromAndNoneCheckedIsRefused() {
        signIn();
        SelectShopActivity picker = open();
        assertEquals("超威 60V24Ah 石墨烯电池组", text(picker, R.id.battery_name_tv));
        assertEquals("杭州市", text(picker, R.id.area_name_tv));
        // only the stores holding this battery, nearest first
        assertEquals("武林广场换电站", first(picker));
        assertEquals("库存4", text(item(stores(picker), 0), R.id.item_sku_tv));
        // With no row checked, confirm shows the "choose a store" toast and starts nothing.
        click(picker, R.id.comfirm_tv);
        assertEquals("请选择门店", lastToast());
        assertNull(nextStarted());

        // The second row is store 3, the one confirm then forwards as storeInfo.
        item(stores(picker), 1).performClick();
        idle();
        click(picker, R.id.comfirm_tv);
        WeexPageParams lease = (WeexPageParams) startedAmong(WeexPageActivity.class).getSerializableExtra("params");
        assertEquals("lease", lease.getName());
        assertEquals("2", lease.getQuery().getString("id"));
        assertEquals("滨江江南大道服务点", lease.getQuery().getJSONObject("storeInfo").getString("service_name"));
        assertEquals("3", lease.getQuery().getJSONObject("storeInfo").getString("id"));
        // unchecking leaves nothing to confirm
        item(stores(picker), 1).performClick();
        idle();
        // Unchecking the only checked row disables confirm.
        assertEquals(false, picker.findViewById(R.id.comfirm_tv).isEnabled());

        click(picker, R.id.gps);
        // The map learns it was opened from this picker through "from" set to "2".
        assertEquals("2", startedAmong(MapActivity.class).getStringExtra("from"));
        // Here the smart-sort column opens the city picker instead of sorting.
        click(picker, R.id.sort_layout_smart_ll);
        assertStarted(AreaCityActivity.class);
    }

    @Test
    public void theSortMenuAndTheNameSearchReloadTheList() {
        SelectShopActivity picker = open();
        // Choice 1 is the highest-score sort, and its label replaces the column's title.
        sortBy(picker, 1, "滨江江南大道服务点");  // 评分最高
        assertEquals("评分最高", text(picker, R.id.sort_layout_distance_name_tv));
        sortBy(picker, 2, "武林广场换电站");  // 累计租赁
        // Choosing 1 again after 2 shows that an earlier choice can be picked once more.
        sortBy(picker, 1, "滨江江南大道服务点");

        click(picker, R.id.ll_bg);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.select_search_ll).getVisibility());
        // opening the search clears the box, which reloads the list: let that answer land first
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) picker.findViewById(R.id.refreshLayout);
        waitFor(() -> !refresh.isRefreshing());
        search(picker, "武林");
        waitFor(() -> stores(picker).getAdapter().getItemCount() == 1 && "武林广场换电站".equals(first(picker)));
        search(picker, "陆家嘴");
        // A name with no match leaves one row of a non-zero view type, the empty placeholder,
        // rather than an empty adapter.
        waitFor(() -> stores(picker).getAdapter().getItemCount() == 1 && stores(picker).getAdapter().getItemViewType(0) != 0);
        assertEquals("暂无搜索结果哦~", text(stores(picker).getChildAt(0), R.id.empty_tv));
        // Confirm is hidden while only the placeholder shows.
        assertEquals(View.GONE, picker.findViewById(R.id.comfirm_tv).getVisibility());
        click(picker, R.id.search_cancel);
        // Cancelling the search reloads the unfiltered list of two.
        waitFor(() -> stores(picker).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.comfirm_tv).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.select_search_ll).getVisibility());
    }

    @Test
    public void aReopenedEmptySearchNoLongerFiltersByTheLastName() {
        // Search, cancel, then reopen the search: a later reload must return both stores, so the
        // earlier name is no longer sent.
        SelectShopActivity picker = open();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) picker.findViewById(R.id.refreshLayout);
        click(picker, R.id.ll_bg);
        waitFor(() -> !refresh.isRefreshing());
        search(picker, "武林");
        waitFor(() -> stores(picker).getAdapter().getItemCount() == 1 && "武林广场换电站".equals(first(picker)));
        click(picker, R.id.search_cancel);
        waitFor(() -> stores(picker).getAdapter().getItemCount() == 2);
        click(picker, R.id.ll_bg);
        waitFor(() -> !refresh.isRefreshing());
        // Calls the refresh handler directly so the reload runs with the reopened, empty search
        // box.
        picker.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(2, stores(picker).getAdapter().getItemCount());
    }
}
