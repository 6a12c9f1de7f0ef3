/*
 * Tests the Me tab of the main screen. Each test signs in, opens the tab through meTab and reads
 * views of the shared MapLocActivity; me() gives the tab's fragment so a test can call onRefresh
 * itself. Data is set up or changed in the test server's tables (leases, ads, the users row from
 * account()), and waitFor polls until the asynchronous reload shows it. Navigation checks read
 * started intents in order from the queue, so each click must start exactly one screen before the
 * next click. params checks that an intent targets WeexPageActivity and returns its page
 * parameters.
 */
package com.evlador.user.me;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.evlador.user.R;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.FeedBackActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.MessageListActivity;
import com.evlador.user.ui.MyCommentActivity;
import com.evlador.user.ui.MyJoinActivity;
import com.evlador.user.ui.SettingActivity;
import com.evlador.user.ui.UserInfoActivity;
import com.evlador.user.ui.VerifiedActivity;
import com.evlador.user.ui.WalletActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.weex.model.WeexPageParams;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.simple.eventbus.EventBus;

import server.Server;

import static org.junit.Assert.assertEquals;

/** F1: the Me tab of the main screen. */
public class MeTabTest extends MeTestCase {

    @Test
    public void meTabShowsTheUserWalletOrdersBannerAndRedDot() {
        // An unpaid lease (status '0') for the seeded user makes the unpaid count 1 and shows the
        // red dot.
        Server.table("leases").add(new JsonParser().parse("{id: '9', user_id: '1', status: '0'}").getAsJsonObject());
        signIn();
        MapLocActivity main = meTab();
        assertEquals("骑手小王", text(main, R.id.nick_name_tv));
        assertEquals("未认证", text(main, R.id.auth_tv));
        assertEquals("1000.00", text(main, R.id.balance_tv));
        assertEquals("0.00", text(main, R.id.oldPriceTv));
        waitFor(() -> text(main, R.id.unPaid_tv).equals("1") && main.findViewById(R.id.red_point_v).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.effect_tv).getVisibility());
        // The banner view wraps its ViewPager as first child; the seeded ad gives an adapter count
        // of 1.
        ViewPager banner = (ViewPager) ((ViewGroup) me(main).getView().findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
        assertEquals(PHONE, UserInfoEntity.getInstance().read().getMobile());
    }

    @Test
    public void entriesOpenTheirScreensAndWeexPages() {
        signIn();
        MapLocActivity main = meTab();
        // ids and screens are paired by index: each click must start exactly the screen at the
        // same position.
        int[] ids = {R.id.auth_tv, R.id.my_join_ll, R.id.my_comment_ll, R.id.feed_back_ll, R.id.setting_iv,
                R.id.top_info_ll, R.id.my_wallet_ll, R.id.bar_message_iv};
        Class<?>[] screens = {VerifiedActivity.class, MyJoinActivity.class, MyCommentActivity.class, FeedBackActivity.class,
                SettingActivity.class, UserInfoActivity.class, WalletActivity.class, MessageListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // Every order entry opens the myOrder page with its array position as index: more 0,
        // unpaid 1, fix 2, effect 3, expired 4.
        int[] orders = {R.id.order_more_tv, R.id.order_unpaid_rl, R.id.order_fix_rl, R.id.order_effect_rl, R.id.order_expired_rl};
        for (int i = 0; i < orders.length; i++) {
            click(main, orders[i]);
            WeexPageParams p = params(nextStarted());
            assertEquals("myOrder", p.getName());
            assertEquals(i, p.getQuery().getIntValue("index"));
        }
        click(main, R.id.helpercenter_ll);
        assertEquals("helpCenter", params(nextStarted()).getName());
        click(main, R.id.me_invite_ll);
        assertEquals("invite", params(nextStarted()).getName());
        click(main, R.id.coupon_ll);
        // Here follow launches the started page, so the params are read from the page's own
        // intent.
        WeexPageActivity coupons = follow(WeexPageActivity.class);
        assertEquals("coupons", params(coupons.getIntent()).getName());
    }

    @Test
    public void swipeAndTheRefreshEventReloadTheTab() {
        signIn();
        MapLocActivity main = meTab();
        // Changed on the server row after the tab loaded, so only a reload can show them.
        account().addProperty("nickname", "老王");
        account().addProperty("balance", "88.00");
        me(main).onRefresh();
        waitFor(() -> text(main, R.id.nick_name_tv).equals("老王"));
        waitFor(() -> text(main, R.id.balance_tv).equals("88.00"));
        // An empty nickname makes the tab show the phone number; the EventBus post tagged
        // mRefreshUserCenter triggers the reload instead of onRefresh.
        account().addProperty("nickname", "");
        EventBus.getDefault().post("", "mRefreshUserCenter");
        waitFor(() -> text(main, R.id.nick_name_tv).equals(PHONE));
    }

    @Test
    public void aRefreshWithNoAdsForTheAreaEmptiesTheBanner() {
        signIn();
        MapLocActivity main = meTab();
        ViewPager banner = (ViewPager) ((ViewGroup) me(main).getView().findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 1);
        // With the user_myMiddle ads removed, a refresh must leave the banner with zero pages
        // rather than keep the old one.
        Server.table("ads").removeIf(ad -> ad.get("position").getAsString().equals("user_myMiddle"));
        me(main).onRefresh();
        waitFor(() -> banner.getAdapter().getCount() == 0);
    }

    private static WeexPageParams params(Intent intent) {
        assertEquals(WeexPageActivity.class.getName(), intent.getComponent().getClassName());
        return (WeexPageParams) intent.getSerializableExtra("params");
    }
}
