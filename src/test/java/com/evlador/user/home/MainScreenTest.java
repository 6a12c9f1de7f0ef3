/*
 * Tests the main screen. Tabs are shown by hiding the other two fragments, and Find only loads its
 * articles when first shown. A second back press within two seconds exits. The install channel is
 * reported once, and an update dialog appears only when the server's version is newer. `back`
 * hands a key-down to `onKeyDown` and then runs the looper. `updateDialog` finds the update dialog
 * among the dialogs that have been shown.
 */
package com.evlador.user.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.evlador.user.R;
import com.evlador.user.fragments.FindFragment;
import com.evlador.user.fragments.HomeFragment;
import com.evlador.user.fragments.MeFragmentNew;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.utils.Installation;
import com.evlador.user.view.ConfirmDialog;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main screen: its three tabs, its double-back exit, the install-channel report and the update check (B9). */
public class MainScreenTest extends MapTestCase {

    /**
     * Returns the first ConfirmDialog still showing among all dialogs shown so far. A null result
     * is how the tests assert that no update was offered.
     */
    private static ConfirmDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ConfirmDialog && d.isShowing()) return (ConfirmDialog) d;
        return null;
    }

    private static void back(MapLocActivity main) {
        // Only the ACTION_DOWN event is sent, straight to `onKeyDown`. Idling afterwards lets the
        // toast or the finish take effect before the assertions.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void eachTabShowsItsFragmentLoadingOnFirstShowAndBackTwiceWithinTwoSecondsExits() {
        signIn();
        MapLocActivity main = launch(MapLocActivity.class, null);
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.main_bottom_tab);
        HomeFragment home = fragment(main, HomeFragment.class);
        FindFragment find = fragment(main, FindFragment.class);
        MeFragmentNew me = fragment(main, MeFragmentNew.class);
        assertFalse(home.isHidden());
        assertTrue(find.isHidden() && me.isHidden());
        RecyclerView reads = (RecyclerView) find.getView().findViewById(R.id.find_good_read_rv);
        // Find is hidden at first and its article list is still empty, because it loads on first
        // show.
        assertEquals(0, reads.getAdapter().getItemCount());
        tabs.getChildAt(1).performClick();
        idle();
        assertTrue(home.isHidden() && me.isHidden());
        assertFalse(find.isHidden());
        waitFor(() -> reads.getAdapter().getItemCount() == 3);
        tabs.getChildAt(2).performClick();
        idle();
        assertTrue(home.isHidden() && find.isHidden());
        assertFalse(me.isHidden());

        back(main);
        assertEquals("再按一次退出", lastToast());
        assertFalse(main.isFinishing());
        // Waiting 2100 ms goes past the two-second window, so the next press counts as a first
        // press again. Resetting the toasts ensures that `lastToast` below comes from that press.
        advance(2100);
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出", lastToast());
        assertFalse(main.isFinishing());
        // This press falls within the window after the previous one, so the screen finishes.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theInstallChannelIsReportedOnceAndOnlyANewerVersionOffersItsDownload() throws Exception {
        launch(MapLocActivity.class, null);
        // The first launch posts one report with the "official" channel and this installation's
        // id.
        waitFor(() -> Server.table("downloads").size() == 1);
        JsonObject report = Server.table("downloads").get(0);
        assertEquals("official", report.get("channel").getAsString());
        assertEquals(Installation.id(RuntimeEnvironment.getApplication()), report.get("id").getAsString());
        // The sleep and idle give the version check time to finish. No dialog appears, because the
        // server's version is not newer.
        Thread.sleep(500);
        idle();
        assertNull(updateDialog());  // the stand-in's version is this one, 1.0

        // Raises the server's version to 1.10 with release notes and a download url. The next
        // launch then offers the update.
        JsonObject app = Server.object("app");
        app.addProperty("version", "1.10");
        app.addProperty("content", "修复已知问题");
        app.addProperty("url", "http://localhost:8090/files/user-1.10.apk");
        launch(MapLocActivity.class, null);
        waitFor(() -> updateDialog() != null);
        ConfirmDialog dialog = updateDialog();
        assertEquals("发现新版本 V1.10", text(dialog.findViewById(android.R.id.content), R.id.confirmDialog_titleText));
        assertEquals("修复已知问题", text(dialog.findViewById(android.R.id.content), R.id.confirmDialog_descText));
        dialog.findViewById(R.id.confirmDialog_sureButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        Intent download = null;
        // Drains every started intent and keeps the last ACTION_VIEW. The confirm button dismisses
        // the dialog and opens the url.
        for (Intent next; (next = nextStarted()) != null; ) if (Intent.ACTION_VIEW.equals(next.getAction())) download = next;
        assertEquals("http://localhost:8090/files/user-1.10.apk", String.valueOf(download.getData()));
        // the same channel is not reported again
        assertEquals(1, Server.table("downloads").size());
    }
}
