/*
 * Drives the rating screen and the order history through their activities and checks both what the
 * screens show and what the server's store records. Each test signs in and creates leases through
 * the OrderTestCase helpers, then launches a screen on one lease. newestComment reads the rating
 * back through the comments endpoint, and submit finishes a rating by confirming its success
 * dialog. Leases, comments and the history all live in the server's store, so a later step sees
 * what an earlier step wrote.
 */
package com.evlador.user.order;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.adapter.HistoryAdapter;
import com.evlador.user.model.HistoryOrderEntity;
import com.evlador.user.ui.AppraiseActivity;
import com.evlador.user.ui.HistoryOrderActivity;
import com.evlador.user.ui.OrderActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D8: rating a lease (a star is required; star k is sent as k - 1); D9: the order history leading to it. */
public class RatingTest extends OrderTestCase {

    /** The newest comment on the store of the seeded batteries, as the stand-in holds it. */
    private static JsonObject newestComment() {
        // Takes element 0 of the returned data array, so the check depends on the endpoint listing
        // the latest comment first; it throws when the list is empty.
        return request("GET", "api/service/comments?id=1&user_id=1&tag_id=0&page=1").getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /**
     * Precondition: a star has been chosen. Without one the commit only raises a toast and opens
     * no dialog, and the dialogText check fails.
     */
    private static void submit(AppraiseActivity rate) {
        click(rate, R.id.appraiseUI_commitButton);
        // Waits for the rating request to return before the confirm dialog is read.
        settle();
        assertEquals("评价成功", dialogText(R.id.confirmDialog_descText));
        clickDialog(R.id.confirmDialog_sureButton);
        assertTrue(rate.isFinishing());
    }

    @Test
    public void aLeaseIsRatedWithStarsAWordAndTheUsersName() {
        signIn();
        String id = leased();
        AppraiseActivity rate = launch(AppraiseActivity.class, orderIntent(id));
        // Committing before any star is tapped is refused with a toast and sends nothing.
        click(rate, R.id.appraiseUI_commitButton);
        assertEquals("请您对本次租赁服务打分", lastToast());

        click(rate, R.id.appraiseUI_starImg03);
        ((EditText) rate.findViewById(R.id.appraiseUI_descEdit)).setText("换电方便");
        // Tapping the incognito row toggles off the default anonymity, so the server records
        // is_anonymous 0 below.
        click(rate, R.id.appraiseUI_incognitoLayout);
        submit(rate);
        JsonObject comment = newestComment();
        assertEquals(3, comment.get("score").getAsInt());
        assertEquals("换电方便", comment.get("content").getAsString());
        assertEquals(0, comment.get("is_anonymous").getAsInt());
    }

    @Test
    public void theLastStarTappedCountsAndRatingsAreAnonymousByDefault() {
        signIn();
        String id = leased();
        AppraiseActivity rate = launch(AppraiseActivity.class, orderIntent(id));
        // Two taps in a row: the later one replaces the earlier, so the recorded score is 1, not
        // 5.
        click(rate, R.id.appraiseUI_starImg05);
        click(rate, R.id.appraiseUI_starImg01);
        submit(rate);
        JsonObject comment = newestComment();
        assertEquals(1, comment.get("score").getAsInt());
        // No text was typed, so the content is stored as an empty string.
        assertEquals("", comment.get("content").getAsString());
        assertEquals(1, comment.get("is_anonymous").getAsInt());
    }

    @Test
    public void theHistoryListsEveryLeaseOnceAndLeadsToItsRating() {
        signIn();
        Set<String> leases = new HashSet<>();
        // Ten cancelled leases plus the active one make eleven. The first page holds ten, so the
        // eleventh can only arrive with the second page.
        for (int i = 0; i < 10; i++) {
            String cancelled = submitLease("100000000005", "100000000006", "100000000007", "100000000008");
            // Cancels through the API directly rather than through the UI.
            request("POST", "api/lease/" + cancelled + "/cancel");
            leases.add(cancelled);
        }
        String rated = leased();
        leases.add(rated);
        OrderActivity order = launch(OrderActivity.class, orderIntent(rated));
        settle();
        click(order, R.id.orderUI_historyTx);
        HistoryOrderActivity history = follow(HistoryOrderActivity.class);
        settle();
        assertEquals("历史订单", text(history, R.id.sampleListUI_titleText));
        RecyclerView list = (RecyclerView) history.findViewById(R.id.fragmentChildUI_recyclerView);
        // A full first page is ten rows, even though eleven leases exist.
        assertEquals(10, list.getAdapter().getItemCount());
        // Row 0 is the lease created last and still active. Row 1 is a cancelled lease, and its
        // rating button is hidden.
        assertEquals("租赁中", ((TextView) row(list, 0).findViewById(R.id.historyOrderItem_statusTx)).getText().toString());
        assertEquals("已取消", ((TextView) row(list, 1).findViewById(R.id.historyOrderItem_statusTx)).getText().toString());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.historyOrderItem_assessBtn).getVisibility());
        // the end of the first page loads the second, with the one lease left, and then nothing more
        swipeUpAtTheEnd(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        Set<String> listed = new HashSet<>();
        // The set comparison proves that every lease is listed. Together with the count of 11 it
        // also rules out duplicates: 11 rows with 11 distinct ids.
        for (HistoryOrderEntity lease : ((HistoryAdapter) list.getAdapter()).getDatas()) listed.add(lease.getId());
        assertEquals(leases, listed);
        swipeUpAtTheEnd(list);
        // A second swipe finds no further page: the toast appears and the count stays at 11.
        waitForToast("已经没有更多了");
        assertEquals(11, list.getAdapter().getItemCount());

        // Scrolls back so that row 0 is laid out again before its button is clicked.
        list.scrollToPosition(0);
        row(list, 0).findViewById(R.id.historyOrderItem_assessBtn).performClick();
        AppraiseActivity rate = follow(AppraiseActivity.class);
        // The rating screen opened from the history gets the lease id as its "order_id" extra.
        assertEquals(rated, rate.getIntent().getStringExtra("order_id"));
        click(rate, R.id.appraiseUI_starImg04);
        submit(rate);
        // "mRefreshHistoryOrder" reloaded the history
        settle();
        // After the reload, the rated lease's button shows the rated text and no longer accepts
        // clicks.
        TextView assess = (TextView) row(list, 0).findViewById(R.id.historyOrderItem_assessBtn);
        assertEquals("已评价", assess.getText().toString());
        assertFalse(assess.isEnabled());
    }

    @Test
    public void aPullOnceTheNetworkIsBackLoadsTheHistory() {
        signIn();
        String id = leased();
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = net.getActiveNetworkInfo();
        // The active network is cleared while the screen launches, so its first load runs without
        // a connection.
        shadowOf(net).setActiveNetworkInfo(null);
        HistoryOrderActivity history = launch(HistoryOrderActivity.class, null);
        shadowOf(net).setActiveNetworkInfo(connected);
        // Calls the pull-to-refresh callback directly, the same path a pull gesture takes, once
        // the network is back.
        history.onRefresh();
        HistoryAdapter list = (HistoryAdapter) ((RecyclerView) history.findViewById(R.id.fragmentChildUI_recyclerView)).getAdapter();
        // The one lease shows up only after this refresh.
        waitFor(() -> list.getDatas().size() == 1);
        assertEquals(id, list.getDatas().get(0).getId());
    }
}
