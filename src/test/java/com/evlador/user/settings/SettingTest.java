/*
 * Walks the settings screen in one test. It first seeds a saved account, a push id on the server's
 * user row and a cache file. It then checks the version and cache-size labels, clearing the cache,
 * the password and about links, and logging out. Each seeded value is there so that its removal or
 * change can be observed later in the test.
 */
package com.evlador.user.settings;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.AboutUsActivity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.SetPwdActivity;
import com.evlador.user.ui.SettingActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** I1 and A11: settings (version, cache, password, about, log out). */
public class SettingTest extends AppTestCase {

    @Test
    public void settingsShowTheVersionClearTheCacheOpenTheirPagesAndLogOut() throws IOException {
        signIn();
        // The saved account must be present so that its clearing shows as an empty phone field on
        // the sign-in screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("account", PHONE).commit();
        JsonObject user = Server.table("users").get(0);
        // Adding pusher_id to the server row lets the test see that logging out removes it there.
        user.addProperty("pusher_id", "push-1");
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/junk.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // 2048 bytes is 2 KB at 1024 bytes each, which the label shows as "2.00KB".
            out.write(new byte[2048]);
        }
        SettingActivity settings = launch(SettingActivity.class, null);
        assertEquals("V 1.0", text(settings, R.id.settingUI_versionTx));
        assertEquals("2.00KB", text(settings, R.id.settingUI_clearCacheTx));

        click(settings, R.id.settingUI_clearCacheLayout);
        assertEquals("清空缓存成功!", lastToast());
        // After clearing, the label reads "0KB" and the seeded file is gone.
        assertEquals("0KB", text(settings, R.id.settingUI_clearCacheTx));
        assertFalse(junk.exists());

        click(settings, R.id.settingUI_pwdLayout);
        Intent pwd = nextStarted();
        assertEquals(SetPwdActivity.class.getName(), pwd.getComponent().getClassName());
        // The password screen is opened with the int extra type set to 1.
        assertEquals(1, pwd.getIntExtra("type", 0));
        click(settings, R.id.settingUI_aboutLayout);
        AboutUsActivity about = follow(AboutUsActivity.class);
        assertEquals("V 1.0", text(about, R.id.aboutUsUI_versionTx));

        // A11: log out forgets the user, the saved account and the push id, and opens sign-in
        click(settings, R.id.settingUI_logoutButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmDialog_sureButton).performClick();
        // Logging out finishes asynchronously. The test waits until the stored user is gone, then
        // idles so that the sign-in screen gets started.
        waitFor(() -> UserInfoEntity.getInstance().read() == null);
        idle();
        LoginActivity login = follow(LoginActivity.class);
        assertTrue(settings.isFinishing());
        assertEquals("", text(login, R.id.loginUI_phoneEdit));
        assertFalse(user.has("pusher_id"));
    }
}
