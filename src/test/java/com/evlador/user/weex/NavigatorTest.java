/*
 * Checks the navigator module's exits from a hosted page: goLocal to named native screens,
 * goRemote to other Weex pages, leaving for the map or login, closing, and logging out. Each
 * module call is followed by nextStarted, which yields the next started intent or null. Assertions
 * then compare the target class and the extras the module put in that intent. goLocal's cases sit
 * in one table, and the intents they produce are matched back to its rows by index.
 */
package com.evlador.user.weex;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.evlador.user.model.BatteryInfoBean;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.PhotoViewActivity;
import com.evlador.user.ui.ScanActivity;
import com.evlador.user.ui.SelectShopActivity;
import com.evlador.user.ui.SettingActivity;
import com.evlador.user.ui.ShopDetailActivity;
import com.evlador.user.ui.WebViewActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.utils.AuthWeexUtils;
import com.evlador.user.weex.model.WeexPageParams;
import com.evlador.user.weex.module.CustomNavigator;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.wechat.Wechat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CustomNavigator: a page's ways out to other pages and screens. */
public class NavigatorTest extends WeexTestCase {

    /**
     * Class name of the next started screen, or null when the call started none.
     */
    private static String started() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void goLocalOpensEachPageKeyAndAnswersOkForEachKeyItKnows() {
        signIn();
        host("mine");
        WXSDKInstance page = page("mine");
        // Each row holds the key, the JSON argument, the expected screen (null for none) and
        // whether ok (true) or fail (false) is answered. "chat" answers ok without starting a
        // screen, while an unknown or null key answers fail.
        Object[][] cases = {
                {"setting", null, SettingActivity.class, true},
                {"shop", "{\"id\":\"3\"}", ShopDetailActivity.class, true},
                {"lease_protocol", null, WebViewActivity.class, true},
                {"insure_protocol", null, WebViewActivity.class, true},
                {"help_center_detail", "{\"type\":\"id\",\"params\":\"7\"}", WebViewActivity.class, true},
                {"select_store", "{\"batteryInfo\":{\"id\":\"2\",\"name\":\"48V\"}}", SelectShopActivity.class, true},
                {"photo", "{\"images\":[\"a.png\",\"b.png\"],\"pos\":1}", PhotoViewActivity.class, true},
                {"chat", null, null, true},
                {"somewhere", null, null, false},
                {null, null, null, false},
                {"login", "{\"from\":\"mine\"}", LoginActivity.class, true},
        };
        // Kept in row order, nulls included, so the checks below can use the row index; index 2,
        // for example, is lease_protocol.
        List<Intent> intents = new ArrayList<>();
        for (Object[] c : cases) {
            Answers ok = new Answers(), fail = new Answers();
            page.callModuleMethod("customNavigator", "goLocal", c[0], c[1], ok, fail);
            Intent next = nextStarted();
            intents.add(next);
            // The key is the assertion message, so a failing row names itself.
            assertEquals(String.valueOf(c[0]), c[2] == null ? null : ((Class<?>) c[2]).getName(),
                    next == null ? null : next.getComponent().getClassName());
            boolean answersOk = (Boolean) c[3];
            assertEquals(answersOk ? asList(true) : Collections.emptyList(), ok.got);
            assertEquals(answersOk ? Collections.emptyList() : asList(false), fail.got);
        }
        // Each web-view row carries a type/params pair. The two protocol keys map to fixed code
        // params, while help_center_detail passes its own type and params through.
        assertEquals("3", intents.get(1).getStringExtra("id"));
        assertEquals("code/front_app_protocol", intents.get(2).getStringExtra("type") + "/" + intents.get(2).getStringExtra("params"));
        assertEquals("code/front__insure_protocol", intents.get(3).getStringExtra("type") + "/" + intents.get(3).getStringExtra("params"));
        assertEquals("id/7", intents.get(4).getStringExtra("type") + "/" + intents.get(4).getStringExtra("params"));
        // select_store passes the battery JSON on as a serialized BatteryInfoBean. photo turns pos
        // into the current extra, with the image list beside it.
        assertEquals("48V", ((BatteryInfoBean) intents.get(5).getSerializableExtra("batteryInfo")).getName());
        assertEquals(1, intents.get(6).getIntExtra("current", 0));
        assertEquals(asList("a.png", "b.png"), intents.get(6).getSerializableExtra("images"));
        // login passes its JSON argument on unchanged. Although signIn ran at the start, no user
        // is stored once the rows are done.
        assertEquals("{\"from\":\"mine\"}", intents.get(10).getSerializableExtra("data").toString());
        assertNull(UserInfoEntity.getInstance().read());
    }

    @Test
    public void goRemoteOpensThePageAtOnceOrOnceItIsPreRendered() {
        host("home");
        // Without preLoad the page opens straight away, with its name, title and URL packed in a
        // WeexPageParams extra.
        String url = "https://user-weex-v3.app.example/app/coupons/index.weex";
        page("home").callModuleMethod("customNavigator", "goRemote", "{\"name\":\"coupons\",\"title\":\"优惠券\",\"url\":\"" + url + "\"}", null, null);
        WeexPageParams p = (WeexPageParams) nextStarted().getSerializableExtra("params");
        assertEquals("coupons|优惠券|" + url, p.getName() + "|" + p.getTitle() + "|" + p.getUrl());

        // With preLoad nothing starts until the page has rendered. After idle() the screen opens,
        // and the rendered view sits in CustomNavigator.preloadedPages under the page's name.
        page("home").callModuleMethod("customNavigator", "goRemote", "{\"name\":\"myOrder\",\"url\":\"" + url + "\",\"preLoad\":true}", null, null);
        assertNull(nextStarted());
        idle();
        WeexPageActivity order = follow(WeexPageActivity.class);
        assertEquals("myOrder", order.getPageName());
        assertTrue(CustomNavigator.preloadedPages.get("myOrder").view != null);
    }

    @Test
    public void pageLeavesForTheMainScreenLoginOrCloses() {
        WeexPageActivity a = host("a");
        // goMapLoc starts the map screen and finishes the current page.
        page("a").callModuleMethod("customNavigator", "goMapLoc");
        assertEquals(MapLocActivity.class.getName(), started());
        assertTrue(a.isFinishing());

        WeexPageActivity b = host("b");
        page("b").callModuleMethod("customNavigator", "closePage");
        assertTrue(b.isFinishing());

        // gotoLogin and toLogin take the same arguments, and each starts login and finishes its
        // host.
        for (String method : new String[]{"gotoLogin", "toLogin"}) {
            WeexPageActivity c = host(method);
            page(method).callModuleMethod("customNavigator", method, true, null, null);
            assertEquals(LoginActivity.class.getName(), started());
            assertTrue(c.isFinishing());
        }

        // destroyScan finishes an open scanner from another page without closing that page.
        ScanActivity scan = launch(ScanActivity.class, new Intent().putExtra("type", "once"));
        WeexPageActivity d = host("d");
        page("d").callModuleMethod("customNavigator", "destroyScan");
        assertTrue(scan.isFinishing());
        assertFalse(d.isFinishing());
    }

    @Test
    public void logoutFromEitherModuleForgetsTheUserAndTheWeChatAuthorisation() {
        for (String module : new String[]{"customNavigator", "userModule"}) {
            // Each pass signs in, stores the account in default preferences and authorises WeChat
            // first, so both modules are checked from the same state.
            signIn();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("account", PHONE).commit();
            new AuthWeexUtils(null).authorize();
            WeexPageActivity a = host("me");
            page("me").callModuleMethod(module, "logout", new Answers());
            idle();
            // logout clears the stored user and sets the account preference to an empty string,
            // since the null default is not returned. It also revokes the WeChat authorisation,
            // then opens login and finishes the page.
            assertNull(module, UserInfoEntity.getInstance().read());
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .getString("account", null));
            assertFalse(JShareInterface.isAuthorize(Wechat.Name));
            assertEquals(LoginActivity.class.getName(), started());
            assertTrue(a.isFinishing());
        }
    }
}
