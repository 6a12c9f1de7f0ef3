/*
 * Covers app start. SplashActivityNew shows an ad cached on disk with a countdown, and the
 * first-launch guide has three ways out. The main screen's service prefetches the next ad, and the
 * older SplashActivity and ADActivity pair is also covered. The ad record sits at
 * SplashConstants.SPLASH_PATH and is deleted after each test, so an ad cached by one test does not
 * show in the next. A default preference keyed by the version name marks the guide as seen.
 * started() drains the started-activity queue, so a later nextStarted() sees only new starts.
 */
package com.evlador.user.start;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.ImageView;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.model.AdEntityNew;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.sp.SerializableUtils;
import com.evlador.user.sp.SplashConstants;
import com.evlador.user.sp.SplashDownLoadService;
import com.evlador.user.ui.ADActivity;
import com.evlador.user.ui.FirstLoadActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.SplashActivity;
import com.evlador.user.ui.SplashActivityNew;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.utils.InputFormatUtils;
import com.evlador.user.weex.model.WeexPageParams;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEdgeEffect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static com.evlador.user.auth.PasswordTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1-A3 and the older splash: the launcher with its cached ad, the first-launch guide, the ad prefetch, SplashActivity and ADActivity. */
public class SplashTest extends AppTestCase {
    @After
    public void dropCachedAd() {
        // Removes the record so each test starts with no cached ad.
        record().delete();
    }

    /** Where the splash keeps its ad record (a path fixed at the first use). */
    private static File record() {
        return new File(SplashConstants.SPLASH_PATH, "splash.srr");
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static void notFirstLaunch() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(InputFormatUtils.getVersionName(RuntimeEnvironment.getApplication()), false).commit();
    }

    /** Class names of every activity started since the last look. */
    private static List<String> started() {
        List<String> names = new ArrayList<>();
        // nextStarted() returns null once the queue is empty, which ends the loop.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void splashShowsTheCachedAdCountsDownAndRefreshesTheSignedInProfile() throws Exception {
        notFirstLaunch();
        signIn();
        AdEntityNew ad = new Gson().fromJson("{\"id\":\"9\",\"picture\":\"http://localhost:8090/files/ad9.png\",\"display\":1,"
                + "\"action\":{\"type\":\"url\",\"url\":\"http://localhost:8090/files/ad9.png\"}}", AdEntityNew.class);
        // Creates the folder and empty file first, because writeObject fails when the folder is
        // missing.
        SerializableUtils.getSerializableFile(SplashConstants.SPLASH_PATH, "splash.srr");
        assertTrue(SerializableUtils.writeObject(ad, record().getPath()));

        SplashActivityNew splash = launch(SplashActivityNew.class, launcher());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.sp_jump_btn).getVisibility());
        // The countdown starts at 3 and drops by one for each second of looper time.
        assertEquals("3 跳过", text(splash, R.id.sp_jump_btn));
        advance(1000);
        assertEquals("2 跳过", text(splash, R.id.sp_jump_btn));
        // The ad's url action opens WebViewActivity while the countdown keeps running.
        click(splash, R.id.splash_iv);
        assertTrue(started().contains("com.evlador.user.ui.WebViewActivity"));

        // The splash refreshes the signed-in profile and sends the push registration id to the
        // server; both land asynchronously.
        waitFor(() -> UserInfoEntity.getInstance().read().getMobile() != null && user(PHONE).has("pusher_id"));
        assertEquals(PHONE, UserInfoEntity.getInstance().read().getMobile());
        assertEquals(JPushInterface.getRegistrationID(splash), user(PHONE).get("pusher_id").getAsString());
        advance(2000);
        assertEquals("0 跳过", text(splash, R.id.sp_jump_btn));
        // One second after reaching 0 the splash moves on, four seconds after launch in all.
        advance(1000);
        follow(MapLocActivity.class);
    }

    @Test
    public void guideLeavesByItsButtonOnTheLastPage() {
        launch(SplashActivityNew.class, launcher());
        // With no seen-flag for this version, the launch goes to the guide.
        FirstLoadActivity guide = follow(FirstLoadActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.firstLoadUI_viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // The commit button stays hidden until the last of the three pages.
        assertEquals(View.GONE, guide.findViewById(R.id.firstLoadUI_commitBtn).getVisibility());
        pager.setCurrentItem(2);
        idle();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.firstLoadUI_commitBtn).getVisibility());
        click(guide, R.id.firstLoadUI_commitBtn);
        // The guide starts the splash again and finishes itself.
        assertEquals(SplashActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // the guide is shown once per version
        launch(SplashActivityNew.class, launcher());
        // Once the guide has been seen, three seconds of countdown with no cached ad lead to the
        // main screen.
        advance(3000);
        follow(MapLocActivity.class);
    }

    /** A phone that draws edge effects (Robolectric's own EdgeEffect never leaves its idle state). */
    @Implements(EdgeEffect.class)
    public static class EdgeEffectShown extends ShadowEdgeEffect {
        /**
         * The guide's pull-past-the-end exit needs a live overscroll effect; this reports a
         * behavior other than the idle one Robolectric's shadow keeps.
         */
        @Implementation
        @Override
        protected int getCurrentEdgeEffectBehavior() {
            return 0; // the glow
        }
    }

    @Test
    @Config(shadows = EdgeEffectShown.class)
    public void guideLeavesByATapOnTheLastImageOrAPullPastTheEnd() {
        FirstLoadActivity guide = launch(FirstLoadActivity.class, null);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.firstLoadUI_viewPager);
        pager.setCurrentItem(2);
        idle();
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The loop keeps the pager child with a click listener, the last page's image,
            // whatever child index it holds.
            if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
        }
        assertNotNull(last);
        last.performClick();
        assertEquals(SplashActivityNew.class.getName(), nextStarted().getComponent().getClassName());

        guide = launch(FirstLoadActivity.class, null);
        pager = (ViewPager) guide.findViewById(R.id.firstLoadUI_viewPager);
        // Switching without animation makes the last page current at once.
        pager.setCurrentItem(2, false);
        idle();
        // The swipe runs from 80% of the width to 0 in ten equal steps 10 ms apart; a 480-pixel
        // pager gives a start of 384 and steps of 38.4. Dragging left on the last page pulls past
        // the end.
        float y = pager.getHeight() / 2f, from = pager.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * from / 10, y, 0));
        }
        // Lifts at x 0 after 120 ms, ending the drag past the end.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 0, y, 0));
        idle();
        assertEquals(SplashActivityNew.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void startUpAdFetchedByTheMainScreenShowsOnTheNextLaunch() {
        notFirstLaunch();
        launch(MapLocActivity.class, null);
        // Robolectric does not run started services, so the service the map screen started is
        // built and its intent handled here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SplashDownLoadService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(SplashDownLoadService.class, service).create().handleIntent();
        // The record is written before its save path is set by the finished picture download, so
        // the wait covers both.
        waitFor(() -> SerializableUtils.readObject(record()) != null && ((AdEntityNew) SerializableUtils.readObject(record())).getSavePath() != null);
        AdEntityNew ad = (AdEntityNew) SerializableUtils.readObject(record());
        assertEquals("http://localhost:8090/files/ad_startup.png", ad.getPicture());
        assertTrue(new File(ad.getSavePath()).length() > 0);

        // Drains the map screen's starts so follow() sees only the splash's own.
        started();
        SplashActivityNew splash = launch(SplashActivityNew.class, launcher());
        assertEquals("3 跳过", text(splash, R.id.sp_jump_btn));
        // The skip button leaves at once, without waiting for the countdown.
        click(splash, R.id.sp_jump_btn);
        follow(MapLocActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void olderSplashOnlineShowsTheBootstrapAdWhichOpensItsPage() {
        notFirstLaunch();
        signIn();
        launch(SplashActivity.class, null);
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the one-element array carries out the intent
        // SplashActivity starts asynchronously.
        waitFor(() -> (next[0] = nextStarted()) != null);
        assertEquals(ADActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(PHONE, UserInfoEntity.getInstance().read().getMobile());
        // Launched with that same intent so ADActivity receives its extras.
        ADActivity ad = launch(ADActivity.class, next[0]);
        assertNotNull(((ImageView) ad.findViewById(R.id.adUI_image)).getDrawable());
        assertEquals("3 跳过", text(ad, R.id.adUI_jumpText));
        click(ad, R.id.adUI_image);
        Intent page = nextStarted();
        assertEquals(WeexPageActivity.class.getName(), page.getComponent().getClassName());
        WeexPageParams params = (WeexPageParams) page.getSerializableExtra("params");
        assertEquals("batteryList", params.getName());
        assertEquals("https://user-weex-v3.example/app/batteryList/index.weex", params.getUrl());
        // The batteryList page is told where it came from with "from" set to "1".
        assertEquals("1", params.getQuery().getString("from"));
        advance(3000);
        // Once the ad's page has opened, the ad's own timeout starts nothing more.
        assertEquals(null, nextStarted());
    }

    @Test
    public void olderSplashAdLeavesForTheMainScreenWhenItsTimeIsUp() {
        notFirstLaunch();
        launch(SplashActivity.class, null);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        ADActivity ad = launch(ADActivity.class, next[0]);
        // Three seconds with no tap let the ad's countdown run out, after which it opens the main
        // screen and finishes.
        advance(3000);
        follow(MapLocActivity.class);
        assertTrue(ad.isFinishing());
    }
}
