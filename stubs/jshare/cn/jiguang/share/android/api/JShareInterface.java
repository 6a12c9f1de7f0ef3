/* Stand-in for JShare (sign-in and share through outside platforms; not served by any registry):
   written from this app's calls. It answers as a platform does for a user who agrees: authorize gives an
   AccessTokenInfo (action 1) whose openid is made once per platform at random and kept in the
   app's preferences, so it stays the same on this device; the platform then counts as authorized
   until removeAuthorize (action 7); share completes (action 9) without sending anything. Results
   are posted on the main looper, as the platform's answer arrives. */
package cn.jiguang.share.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.jiguang.share.android.model.AccessTokenInfo;

import java.util.HashMap;
import java.util.UUID;

public class JShareInterface {
    private static Context context;

    public static void init(Context context) {
        JShareInterface.context = context.getApplicationContext();
    }

    public static boolean isSupportAuthorize(String platName) {
        return true;
    }

    public static boolean isAuthorize(String platName) {
        return prefs().getBoolean("authorized_" + platName, false);
    }

    public static void authorize(final String platName, final AuthListener listener) {
        SharedPreferences sp = prefs();
        String openid = sp.getString("openid_" + platName, UUID.randomUUID().toString().replace("-", ""));
        sp.edit().putString("openid_" + platName, openid).putBoolean("authorized_" + platName, true).apply();
        String token = UUID.randomUUID().toString().replace("-", "");
        String origin = "{\"openid\":\"" + openid + "\",\"access_token\":\"" + token + "\",\"expires_in\":7200}";
        final AccessTokenInfo info = new AccessTokenInfo(token, 7200, UUID.randomUUID().toString().replace("-", ""), openid, origin);
        post(() -> listener.onComplete(new Platform(platName), 1, info));
    }

    public static void removeAuthorize(final String platName, final AuthListener listener) {
        prefs().edit().remove("authorized_" + platName).apply();
        post(() -> listener.onComplete(new Platform(platName), 7, null));
    }

    public static void share(final String platName, ShareParams params, final PlatActionListener listener) {
        post(() -> listener.onComplete(new Platform(platName), 9, new HashMap<String, Object>()));
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("jshare", Context.MODE_PRIVATE);
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
