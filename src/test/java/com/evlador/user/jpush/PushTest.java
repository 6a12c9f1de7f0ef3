/*
 * Checks where ReceiverHelper.sliderType sends push and ad actions. route parses a JSON action,
 * hands it to the helper and returns the first activity it started, or null if none. Because
 * nextStarted consumes the queue of started intents, a second start from one action is read by the
 * next nextStarted call, which is how the test sees the main screen queued behind the target. The
 * order of steps matters: until setTasks reports a running task, the app counts as not running;
 * after it, each route starts only its target.
 */
package com.evlador.user.jpush;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evlador.user.AppTestCase;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.WebViewActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1: the device's push id at the server, and the routes of push and ad actions. */
public class PushTest extends AppTestCase {

    /**
     * Returns null when the action starts nothing.
     */
    private static Intent route(String action) {
        ReceiverHelper.sliderType(RuntimeEnvironment.getApplication(), JSONObject.parseObject(action));
        return nextStarted();
    }

    /** K1: the push service is declared; the id goes out at sign-in (LoginTest) and is removed at log out (SettingTest). */
    @Test
    public void pushServiceIsDeclared() throws Exception {
        // getServiceInfo throws if the manifest does not declare JpushService, hence the throws
        // clause.
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(JpushService.class.getName(),
                app.getPackageManager().getServiceInfo(new ComponentName(app, JpushService.class), 0).name);
    }

    @Test
    public void eachActionTypeOpensItsScreenOverTheMainScreenWhenTheAppIsNotRunning() {
        // A plain text action opens no screen.
        assertNull(route("{\"type\":\"txt\"}"));

        // url action: WebViewActivity gets type "url" and the link as params, and MapLocActivity
        // is started right after it since no task is running.
        Intent web = route("{\"type\":\"url\",\"url\":\"https://example.com/act\"}");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(MapLocActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("url|https://example.com/act", web.getStringExtra("type") + "|" + web.getStringExtra("params"));

        // A task whose base and top are MapLocActivity makes the helper treat the app as running,
        // so from here no main screen is queued behind the target.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MapLocActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // With a route, the page name is the route, the relative url gets the weex host prefixed,
        // title and bar come from extra, and the remaining extra fields land in the query;
        // FLAG_ACTIVITY_NEW_TASK is set on the intent.
        Intent weex = route("{\"type\":\"weex\",\"route\":\"invite\",\"url\":\"app/invite/index.weex\","
                + "\"extra\":{\"title\":\"邀请有礼\",\"bar\":\"0\",\"code\":\"A1\"}}");
        assertEquals(WeexPageActivity.class.getName(), weex.getComponent().getClassName());
        assertTrue((weex.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WeexPageParams p = (WeexPageParams) weex.getSerializableExtra("params");
        assertEquals("invite|https://user-weex-v3.app.example/app/invite/index.weex|邀请有礼|0|A1",
                p.getName() + "|" + p.getUrl() + "|" + p.getTitle() + "|" + p.getBar() + "|" + p.getQuery().getString("code"));
        // Without a route the name falls back to the url, and bar defaults to "1".
        p = (WeexPageParams) route("{\"type\":\"weex\",\"url\":\"app/coupons/index.weex\"}").getSerializableExtra("params");
        assertEquals("app/coupons/index.weex|1", p.getName() + "|" + p.getBar());

        // native article opens WebViewActivity with type "id"; wallet, or native with no route,
        // brings back the main screen with CLEAR_TOP, and an unknown type like video starts
        // nothing.
        Intent article = route("{\"type\":\"native\",\"route\":\"article\",\"extra\":{\"id\":\"5\"}}");
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("id|5", article.getStringExtra("type") + "|" + article.getStringExtra("params"));
        Intent main = route("{\"type\":\"native\",\"route\":\"wallet\"}");
        assertEquals(MapLocActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(MapLocActivity.class.getName(), route("{\"type\":\"native\"}").getComponent().getClassName());
        assertNull(route("{\"type\":\"video\"}"));
    }
}
