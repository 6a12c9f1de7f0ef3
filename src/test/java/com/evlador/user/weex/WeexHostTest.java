/*
 * Checks the screens that host Weex pages: the plain page screen, its full-screen variant, the
 * mine screen, and the fragment that renders the personal centre. Each test opens a host and finds
 * its rendered instance with page(name). It then drives onException, the retry button and the back
 * key, checking which layout shows and whether the page or the screen handles back. A render is
 * seen as one child in the host's main layout. A retry is seen as page(name) returning a new
 * instance with the same bundle URL.
 */
package com.evlador.user.weex;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evlador.user.R;
import com.evlador.user.fragments.MeFragment;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.WeexMineActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.ui.WeexPageFullActivity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.weex.model.WeexPageParams;
import com.litesuits.common.io.FileUtils;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1: the screens that host Weex pages. */
public class WeexHostTest extends WeexTestCase {

    /**
     * Visibility of the view with that id, for comparing with View.VISIBLE or View.GONE.
     */
    private static int shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * Only the key-down half of a back press is sent; the hosts react to it alone.
     */
    private static KeyEvent back() {
        return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    }

    /**
     * A plain started activity that the IntentHelper calls launch the hosts from.
     */
    private static android.app.Activity caller() {
        return Robolectric.buildActivity(android.app.Activity.class).setup().get();
    }

    @Test
    public void weexPageShowsItsTitleRendersTheBundleAndSendsBackToThePage() {
        // Signed out, gotoWeexPage starts login instead of the page; only after signIn does it
        // open WeexPageActivity.
        IntentHelper.gotoWeexPage(caller(), params("lease", "租赁"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        signIn();
        IntentHelper.gotoWeexPage(caller(), params("lease", "租赁"));
        WeexPageActivity a = follow(WeexPageActivity.class);
        assertEquals("租赁", text(a, R.id.weexPageUI_titleTx));
        assertEquals(View.VISIBLE, shown(a, R.id.weexPageUI_titleBarLayout));
        WXSDKInstance page = page("lease");
        // The page name becomes the bundle path, so lease loads app/lease/index.weex.
        assertEquals("https://user-weex-v3.app.example/app/lease/index.weex", page.getBundleUrl());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.weexPageUI_mainLayout)).getChildCount());
        assertEquals(View.GONE, shown(a, R.id.weexPageUI_exceptionLayout));

        // The back button and the back key each reach the page as a pageBack event, and the screen
        // stays open. setTitle then changes the native title.
        click(a, R.id.weexPageUI_backImg);
        a.dispatchKeyEvent(back());
        assertEquals(asList("pageBack", "pageBack"), events(page));
        assertFalse(a.isFinishing());
        page.callModuleMethod("customNavigator", "setTitle", "订单");
        assertEquals("订单", text(a, R.id.weexPageUI_titleTx));
    }

    @Test
    public void failedPageOffersRetryAndBackLeavesNatively() {
        WeexPageParams p = params("coupons", "优惠券");
        // A bar value of "0" hides the native title bar.
        p.setBar("0");
        WeexPageActivity a = launch(WeexPageActivity.class, new Intent().putExtra("params", p));
        assertEquals(View.GONE, shown(a, R.id.weexPageUI_titleBarLayout));
        WXSDKInstance first = page("coupons");
        // An exception swaps the main layout for the error layout. Retry then builds a new
        // instance from the same URL and hides the error again.
        a.onException(first, "-1", "network");
        assertEquals(View.VISIBLE, shown(a, R.id.weexPageUI_exceptionLayout));
        assertEquals(View.GONE, shown(a, R.id.weexPageUI_mainLayout));

        click(a, R.id.weexPageErrorUI_noNetButton);
        WXSDKInstance second = page("coupons");
        assertNotSame(first, second);
        assertEquals(p.getUrl(), second.getBundleUrl());
        assertEquals(View.GONE, shown(a, R.id.weexPageUI_exceptionLayout));

        // While the page is in error, back no longer goes to the page: it starts the map screen
        // and sends no pageBack.
        a.onException(second, "-1", "network");
        click(a, R.id.weexPageUI_backImg);
        assertEquals(MapLocActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(events(second).isEmpty());
    }

    @Test
    public void debugRefreshDropsTheCachedBundleAndRendersAgain() throws Exception {
        // The refresh button only works in debug mode; the finally block resets the flag to false
        // for later tests.
        WXEnvironment.sDebugMode = true;
        try {
            WeexPageActivity a = host("myOrder");
            // The cached bundle is stored under the md5 of its URL. Refreshing deletes that file
            // and renders a fresh instance.
            File cached = WeexPageHelper.getBundleCacheFile(WeexPageHelper.md5Url(page("myOrder").getBundleUrl()));
            FileUtils.write(cached, "bundle");
            WXSDKInstance first = page("myOrder");
            click(a, R.id.refreshWeexBtn);
            assertFalse(cached.exists());
            assertNotSame(first, page("myOrder"));
            assertEquals(1, ((ViewGroup) a.findViewById(R.id.weexPageUI_mainLayout)).getChildCount());
        } finally {
            WXEnvironment.sDebugMode = false;
        }
    }

    @Test
    public void fullPageFromGoRemoteFullHasNoTitleBarAndLeavesItsRegistryOnClose() {
        host("invite");
        // goRemoteFull starts WeexPageFullActivity, which shows no title bar.
        page("invite").callModuleMethod("customNavigator", "goRemoteFull",
                "{\"name\":\"helpCenter\",\"url\":\"https://user-weex-v3.app.example/app/helpCenter/index.weex\"}", null, null);
        Intent next = nextStarted();
        assertEquals(WeexPageFullActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<WeexPageFullActivity> c =
                Robolectric.buildActivity(WeexPageFullActivity.class, next).setup();
        idle();
        WeexPageFullActivity a = c.get();
        WXSDKInstance page = page("helpCenter");
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.weexPageFullUI_mainLayout)).getChildCount());
        assertEquals(View.GONE, shown(a, R.id.weexPageUI_titleBarLayout));
        // Back goes to the page while it renders, but after an exception the screen finishes
        // itself. Destroying the screen removes the instance from the registry, so page returns
        // null.
        a.dispatchKeyEvent(back());
        assertEquals(asList("pageBack"), events(page));
        a.onException(page, "-1", "network");
        assertEquals(View.VISIBLE, shown(a, R.id.weexPageFullUI_exceptionLayout));
        a.dispatchKeyEvent(back());
        assertTrue(a.isFinishing());
        c.destroy();
        assertNull(page("helpCenter"));
    }

    @Test
    public void mineScreenRendersRetriesAndClosesOnBack() {
        signIn();
        // The mine screen renders, retries after an exception the same way the page screen does,
        // and finishes on back through onKeyDown.
        IntentHelper.gotoWeexMine(caller(), params("personalCenter", "我的"));
        WeexMineActivity a = follow(WeexMineActivity.class);
        WXSDKInstance first = page("personalCenter");
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.weexMineUI_mainLayout)).getChildCount());
        a.onException(first, "-1", "network");
        assertEquals(View.VISIBLE, shown(a, R.id.weexMineUI_exceptionLayout));
        click(a, R.id.weexPageErrorUI_noNetButton);
        assertNotSame(first, page("personalCenter"));
        assertEquals(View.GONE, shown(a, R.id.weexMineUI_exceptionLayout));
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back());
        assertTrue(a.isFinishing());
    }

    @Test
    public void meFragmentRendersThePersonalCentreAsZuMe() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        // The visible hint starts rendering of the page named zu_me from its own bundle URL. An
        // exception then hides frame_layout and shows exceptionLayout.
        me.setUserVisibleHint(true);
        idle();
        WXSDKInstance page = page("zu_me");
        assertEquals("https://user-weex.example/app/personalCenter2.0/index.weex", page.getBundleUrl());
        View root = me.getView();
        assertEquals(1, ((ViewGroup) root.findViewById(R.id.frame_layout)).getChildCount());
        me.onException(page, "-1", "network");
        assertEquals(View.VISIBLE, root.findViewById(R.id.exceptionLayout).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.frame_layout).getVisibility());
    }

    @Test
    public void meFragmentAddedAndShownRendersWithNoVisibilityHint() {
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeFragment me = new MeFragment();
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        idle();
        assertEquals(1, ((ViewGroup) me.getView().findViewById(R.id.frame_layout)).getChildCount());
    }
}
