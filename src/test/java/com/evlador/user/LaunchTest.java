/*
 * Launches the app from the launcher intent through SplashActivityNew and checks where it goes.
 * With fresh preferences, the splash starts FirstLoadActivity. With the version-keyed preference
 * set to false, it reaches MapLocActivity, whose bottom tab bar has three titled tabs.
 */
package com.evlador.user;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.user.ui.FirstLoadActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.SplashActivityNew;
import com.evlador.user.utils.InputFormatUtils;
import com.flyco.tablayout.CommonTabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The start through the real manifest and Application: the guide once, then the main screen. */
public class LaunchTest extends AppTestCase {

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void firstLaunchShowsTheGuide() {
        launch(SplashActivityNew.class, launcher());
        follow(FirstLoadActivity.class);
    }

    @Test
    public void laterLaunchReachesTheMainScreenWithItsThreeTabs() {
        // Writes false under the app's version name in the default preferences. This is what makes
        // this launch reach MapLocActivity instead of the guide.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(InputFormatUtils.getVersionName(RuntimeEnvironment.getApplication()), false).commit();
        launch(SplashActivityNew.class, launcher());
        // Runs the splash's delayed work, so the start of the main screen has been requested
        // before follow reads it.
        advance(3000);
        MapLocActivity main = follow(MapLocActivity.class);
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.main_bottom_tab);
        assertEquals(3, tabs.getChildCount());
        String[] titles = {"首页", "发现", "我的"};
        for (int i = 0; i < 3; i++) {
            LinearLayout tab = (LinearLayout) tabs.getChildAt(i);
            // Each tab is a LinearLayout whose second child is its title TextView, and the titles
            // are checked in order.
            assertEquals(titles[i], ((TextView) tab.getChildAt(1)).getText().toString());
        }
    }
}
