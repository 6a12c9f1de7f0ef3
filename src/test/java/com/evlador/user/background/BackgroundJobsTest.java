/*
 * Checks three background behaviours: the home popup ad dialog, the Weex bundle catalogue refresh,
 * and the one-pixel keep-alive screen restarting the app. The ad test edits the Server ads table
 * before launching MapLocActivity and reads the ad_closes table afterwards, and the popup helper
 * polls Robolectric's shown dialogs. The bundle tests pass refreshBundleFile a main-looper Handler
 * whose callback records each message's what; counting those tells a test that a refresh has
 * finished. The keep-alive test sets the running task list through the ActivityManager shadow
 * before destroying the activity.
 */
package com.evlador.user.background;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.keeping.SinglePixelActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.SplashActivityNew;
import com.evlador.user.ui.WebViewActivity;
import com.evlador.user.utils.ADManager;
import com.evlador.user.view.ADDialog;
import com.evlador.user.weex.WeexPageHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.litesuits.common.io.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K2 home popup ads, K3 the Weex bundle catalogue refresh, K4 the one-pixel keep-alive screen. */
public class BackgroundJobsTest extends AppTestCase {

    private static ADDialog popup() {
        // Polls the shown dialogs until a showing ADDialog appears and returns the last such one
        // in the list. The array holds the result because the lambda cannot assign a local.
        final ADDialog[] shown = new ADDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ADDialog && d.isShowing()) shown[0] = (ADDialog) d;
            return shown[0] != null;
        });
        return shown[0];
    }

    @Test
    public void homePopupAdShowsOnTheMainScreenRoutesItsTapAndIsLoggedForTheUser() {
        for (JsonObject ad : Server.table("ads")) {
            if ("6".equals(ad.get("id").getAsString())) {
                // Gives ad 6 a url action, so a tap on its banner page should open the web page
                // with type url and this address.
                ad.add("action", new JsonParser().parse("{\"type\":\"url\",\"url\":\"https://example.com/popup\"}"));
            }
        }
        // Adds ad 7 in the same popup position with display 0 and a txt action. The pager later
        // holds a single page whose tap routes to ad 6, so this entry is left out.
        Server.table("ads").add(new JsonParser().parse("{\"id\":\"7\",\"position\":\"user_homePopup\","
                + "\"picture\":\"http://localhost:8090/files/p7.png\",\"display\":0,\"action\":{\"type\":\"txt\"}}").getAsJsonObject());
        MapLocActivity main = launch(MapLocActivity.class, null);
        ADDialog ad = popup();
        // Closing the popup while signed out writes nothing to ad_closes.
        ad.findViewById(R.id.adDialog_closeButton).performClick();
        assertFalse(ad.isShowing());
        assertTrue(Server.table("ad_closes").isEmpty());

        signIn();
        // After signIn the ad check is run again by hand on the same activity. This time a row
        // with ad_id 6 appears in ad_closes before anything is clicked, so the row is written when
        // the popup shows to a signed-in user.
        ADManager.getADManager().checkADResourec(main);
        ADDialog again = popup();
        waitFor(() -> !Server.table("ad_closes").isEmpty());
        assertEquals(1, Server.table("ad_closes").size());
        assertEquals("6", Server.table("ad_closes").get(0).get("ad_id").getAsString());

        // The banner widget's first child is its ViewPager.
        ViewPager pager = (ViewPager) ((ViewGroup) again.findViewById(R.id.bga_banner)).getChildAt(0);
        assertEquals(1, pager.getAdapter().getCount());
        // Running the looper lets the pager lay out its page before the click.
        idle();
        pager.getChildAt(0).performClick();
        assertFalse(again.isShowing());
        // Skips the other started intents until the one for WebViewActivity.
        Intent next;
        while ((next = nextStarted()) != null && !next.getComponent().getClassName().equals(WebViewActivity.class.getName())) ;
        // Joining both extras with a bar checks type and params in a single assertion.
        assertEquals("url|https://example.com/popup", next.getStringExtra("type") + "|" + next.getStringExtra("params"));
    }

    @Test
    public void bundleCatalogueRefreshDropsChangedBundlesAndKeepsTheRest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final List<Integer> done = new ArrayList<>();
        // Each refresh in this test ends by sending one message here. done records its what, so
        // the size of done counts finished refreshes.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> done.add(msg.what));
        // A file in the bundle cache with no catalogue entry, which the first refresh deletes.
        File stale = new File(WeexPageHelper.getBundleCacheDir(), "stale");
        FileUtils.write(stale, "old");
        WeexPageHelper.refreshBundleFile(app, handler);
        waitFor(() -> done.size() == 1);
        assertFalse(stale.exists());
        // The refresh writes the fetched catalogue to the catalogue file and stores updateTime in
        // the default preferences.
        assertTrue(FileUtils.readFileToString(WeexPageHelper.getCatalogFile()).contains("\"lease/index.weex\""));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("updateTime", 0) > 0);

        // Stores a catalogue with lease at version 0 and batteryList at 1, plus a cached file for
        // each. After the refresh only lease is gone, so a bundle whose stored version no longer
        // matches is dropped and a matching one is kept.
        FileUtils.write(WeexPageHelper.getCatalogFile(), "{\"lease/index.weex\":\"0\",\"batteryList/index.weex\":\"1\"}");
        File lease = WeexPageHelper.getBundleCacheFile("lease/index.weex");
        File list = WeexPageHelper.getBundleCacheFile("batteryList/index.weex");
        FileUtils.write(lease, "lease v0");
        FileUtils.write(list, "list v1");
        WeexPageHelper.refreshBundleFile(app, handler);
        waitFor(() -> done.size() == 2);
        assertFalse(lease.exists());
        assertTrue(list.exists());

        // With the server stopped the refresh still ends with its message. All three messages
        // carry what 1, so success and failure report the same way.
        Server.stop();
        WeexPageHelper.refreshBundleFile(app, handler);
        waitFor(() -> done.size() == 3);
        assertEquals(Collections.nCopies(3, 1), done);
    }

    @Test
    public void bundleCatalogueRefreshEndsWithItsMessageWhenTheStoredCatalogueIsCutShort() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final List<Integer> done = new ArrayList<>();
        // A catalogue cut off mid-key cannot be parsed. The refresh still sends its message, but
        // updateTime reads back as the default 0.
        FileUtils.write(WeexPageHelper.getCatalogFile(), "{\"lease/index.weex\":\"0\",\"batt");
        WeexPageHelper.refreshBundleFile(app, new Handler(Looper.getMainLooper(), msg -> done.add(msg.what)));
        waitFor(() -> done.size() == 1);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("updateTime", 0));
    }

    @Test
    public void onePixelScreenSitsInTheCornerAndRestartsTheAppOnlyIfItWasKilled() {
        ActivityController<SinglePixelActivity> alive = Robolectric.buildActivity(SinglePixelActivity.class).setup();
        WindowManager.LayoutParams lp = alive.get().getWindow().getAttributes();
        // The window is 300 by 300 and anchored left and top; the gravity is compared as the
        // combined flag value.
        assertEquals("300x300 at " + (Gravity.LEFT | Gravity.TOP), lp.width + "x" + lp.height + " at " + lp.gravity);
        // With a running task whose base activity is MapLocActivity, destroying the pixel screen
        // starts nothing.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), MapLocActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        alive.destroy();
        assertNull(nextStarted());

        // With an empty task list, the destroy restarts the app at SplashActivityNew. The new-task
        // flag is needed to start an activity from outside an activity.
        shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        Robolectric.buildActivity(SinglePixelActivity.class).setup().destroy();
        Intent restart = nextStarted();
        assertEquals(SplashActivityNew.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
