/*
 * Drives the coupon screen against the test server: the first page's row texts, the end-of-list
 * swipe that asks for a page that does not exist, a pull after an offline launch, and a pull made
 * while a second page is still loading. Each test signs in before it launches the screen.
 */
package com.evlador.user.order;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.ui.CouponActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** E5: the native coupon list, paged by the swipe up at its end. */
public class CouponTest extends OrderTestCase {

    @Test
    public void theCouponsArePagedUntilNoneAreLeft() {
        signIn();
        CouponActivity coupons = launch(CouponActivity.class, null);
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.fragmentChildUI_recyclerView);
        // The description view exists only once a coupon row is bound, so this waits for the first
        // page to land rather than for the empty list.
        waitFor(() -> row(list, 0).findViewById(R.id.couponItem_descTx) != null);
        assertEquals("优惠券", text(coupons, R.id.sampleListUI_titleText));
        assertEquals("新人租赁券", ((TextView) row(list, 0).findViewById(R.id.couponItem_descTx)).getText().toString());
        assertEquals("满 100 元可用", ((TextView) row(list, 0).findViewById(R.id.couponItem_rangeTx)).getText().toString());
        assertEquals("有效期：2024-01-01-2030-12-31", ((TextView) row(list, 0).findViewById(R.id.couponItem_timeTx)).getText().toString());

        // The first page holds one coupon, so the swipe asks for more; the end toast and a count
        // still at 1 show that the empty next page added nothing.
        swipeUpAtTheEnd(list);
        waitForToast("已经没有更多了");
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aPullOnceTheNetworkIsBackLoadsTheCoupons() {
        signIn();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = net.getActiveNetworkInfo();
        // With no active network at launch, the first load cannot fill the list. The saved info is
        // put back right after, so only the pull below can load the coupons.
        shadowOf(net).setActiveNetworkInfo(null);
        CouponActivity coupons = launch(CouponActivity.class, null);
        shadowOf(net).setActiveNetworkInfo(connected);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) coupons.findViewById(R.id.fragmentChildUI_refreshLayout);
        // onRefresh is called directly, so the spinner that a real pull would start is set by
        // hand; the check below then shows the reload turned it off.
        refresh.setRefreshing(true);
        coupons.onRefresh();
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.fragmentChildUI_recyclerView);
        waitFor(() -> row(list, 0).findViewById(R.id.couponItem_descTx) != null);
        assertEquals(false, refresh.isRefreshing());
    }

    @Test
    public void aPullWhileTheNextPageLoadsKeepsTheFirstPage() {
        // Ten copies with ids 2 to 11 make eleven coupons: a first page of ten and a second page
        // of one.
        for (int i = 2; i <= 11; i++) {
            JsonObject coupon = Server.table("coupons").get(0).deepCopy();
            coupon.addProperty("id", String.valueOf(i));
            Server.table("coupons").add(coupon);
        }
        signIn();
        CouponActivity coupons = launch(CouponActivity.class, null);
        RecyclerView list = (RecyclerView) coupons.findViewById(R.id.fragmentChildUI_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        swipeUpAtTheEnd(list);
        // The reload starts while page two is in flight. Eleven rows once isLoading drops mean the
        // first page survived and page two was kept.
        coupons.onRefresh();  // before the second page has come back
        waitFor(() -> !(Boolean) field(coupons, "isLoading"));
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
