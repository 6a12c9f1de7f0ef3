/*
 * Drives the quality-shop list against the server's "stores" table. It checks the default order by
 * lease count, how each sort column reorders the list on tap, that a row opens the shop detail
 * with its id, and paging of ten rows per request with a pull-to-refresh restart. A @Before step
 * writes a fixed position under "location_info" so distance has a reference point. Helpers read
 * the list, read the first row's name, and tap a column then wait for the reload. Every check
 * waits on adapter or refresh state, since loads finish asynchronously.
 */
package com.evlador.user.shop;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlador.user.R;
import com.evlador.user.home.MapTestCase;
import com.evlador.user.ui.GoodServiceShopActivity;
import com.evlador.user.ui.ShopDetailActivity;
import com.google.gson.JsonObject;
import com.obdavex.library.util.KSharedPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** C1: the quality-shop list, its sorting columns and its paging. */
public class GoodServiceShopTest extends MapTestCase {

    @Before
    public void storedPlace() {
        // The list reads these coordinates on start, so they are written before each test and
        // before any launch.
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "longitude", "120.1655");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "location_info", "latitude", "30.2747");
    }

    private static RecyclerView shops(GoodServiceShopActivity list) {
        return (RecyclerView) list.findViewById(R.id.good_shop_rv);
    }

    private static String first(GoodServiceShopActivity list) {
        return text(item(shops(list), 0), R.id.good_service_shop_item_name_tv);
    }

    /** Taps a column and waits until the list's first shop is the expected one. */
    private static void sortBy(GoodServiceShopActivity list, int column, String firstShop) {
        click(list, column);
        // Waiting on the name alone would pass at once when the first shop stays the same (the
        // score tap keeps the same shop on top as the lease tap before it), so the check also
        // requires the refresh indicator to have stopped.
        waitFor(() -> !((SwipeRefreshLayout) list.findViewById(R.id.refreshLayout)).isRefreshing() && firstShop.equals(first(list)));
    }

    /** From the top, the user scrolls the list down to its end. */
    private static void scrollToEnd(RecyclerView rv) {
        // Starting from the top makes the smooth scroll a real movement to the last row, so the
        // end-of-list load can fire again on a second call.
        rv.scrollToPosition(0);
        idle();
        rv.smoothScrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Three seconds of looper time let the smooth scroll finish and the page request go out.
        advance(3000);
    }

    @Test
    public void shopsComeByRentThenEachColumnSortsUpThenDownAndARowOpensTheShop() {
        GoodServiceShopActivity list = launch(GoodServiceShopActivity.class, null);
        // The four seeded stores fit in one page; a bound child is needed before row text can be
        // read.
        waitFor(() -> shops(list).getAdapter().getItemCount() == 4 && shops(list).getChildCount() > 0);
        assertEquals("武林广场换电站", first(list));  // most leased first
        assertEquals(View.VISIBLE, list.findViewById(R.id.sort_layout_lease_line).getVisibility());
        // Tapping the active lease column changes its direction, moving a different shop to the
        // top.
        sortBy(list, R.id.sort_layout_lease_ll, "陆家嘴换电站");
        sortBy(list, R.id.sort_layout_score_ll, "陆家嘴换电站");
        // A second tap on the same column reverses it, so the other end of the score order leads.
        sortBy(list, R.id.sort_layout_score_ll, "滨江江南大道服务点");
        sortBy(list, R.id.sort_layout_distance_ll, "武林广场换电站");
        // Only the active column shows its underline, so moving to distance hides the score line.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.sort_layout_score_line).getVisibility());
        sortBy(list, R.id.sort_layout_distance_ll, "陆家嘴换电站");
        sortBy(list, R.id.sort_layout_smart_ll, "武林广场换电站");
        item(shops(list), 0).performClick();
        // The detail is opened with the row's store id as a string extra; "1" is the first seeded
        // shop.
        assertEquals("1", startedAmong(ShopDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilThereIsNoMore() {
        // Ids 5 to 12 add eight copies of store 0, making twelve with the four seeded: a full
        // first page of ten and a second page of two.
        for (int i = 5; i <= 12; i++) {
            JsonObject st = Server.table("stores").get(0).deepCopy();
            st.addProperty("id", String.valueOf(i));
            st.addProperty("service_name", "新店" + i);
            st.addProperty("lease_num", String.valueOf(i));
            Server.table("stores").add(st);
        }
        GoodServiceShopActivity list = launch(GoodServiceShopActivity.class, null);
        RecyclerView rv = shops(list);
        waitFor(() -> rv.getAdapter().getItemCount() == 10 && rv.getChildCount() > 0);
        scrollToEnd(rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        assertEquals("新店5", text(item(rv, 11), R.id.good_service_shop_item_name_tv));
        // A short second page is not reported as the end; the message only comes when a further
        // request returns nothing.
        assertNull(ShadowToast.getLatestToast());
        scrollToEnd(rv);
        waitForToast("没有更多数据啦");
        // The empty answer appended no rows, so the count stays at twelve.
        assertEquals(12, rv.getAdapter().getItemCount());
        // a pull from the top starts again at the first page
        ((SwipeRefreshLayout) list.findViewById(R.id.refreshLayout)).setRefreshing(true);
        // setRefreshing does not call the refresh listener, so onRefresh is invoked by hand; it
        // reloads from the first page, leaving ten rows.
        list.onRefresh();
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
    }
}
