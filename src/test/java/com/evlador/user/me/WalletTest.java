/*
 * Checks the wallet screen's amounts and the screens its rows open, the rule that payout accounts
 * open only for a verified user, and the paged balance history. The openAccounts helper sets
 * is_auth on the server, signs in again and opens a fresh wallet. It returns the confirm dialog's
 * text, or null when no dialog is showing, so one test can walk the unverified, pending and
 * verified cases in turn. The history test seeds 12 log rows so that a second page is needed.
 */
package com.evlador.user.me;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.ui.AccountActivity;
import com.evlador.user.ui.BalanceDetailActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.VerifiedActivity;
import com.evlador.user.ui.WalletActivity;
import com.evlador.user.ui.WebViewActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.ui.WithdrawActivity;
import com.evlador.user.weex.model.WeexPageParams;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** E1 the wallet and its entries, E2 the balance history. */
public class WalletTest extends MeTestCase {

    @Test
    public void walletShowsTheBalancesAndOpensItsEntries() {
        signIn();
        MapLocActivity main = meTab();
        click(main, R.id.my_wallet_ll);
        WalletActivity wallet = follow(WalletActivity.class);
        waitFor(() -> text(wallet, R.id.walletUI_balanceTx).equals("1000.00"));
        assertEquals("0.00", text(wallet, R.id.walletUI_old_batteryTx));
        assertEquals("0.00", text(wallet, R.id.walletUI_prepareTx));
        assertEquals("未绑定", text(wallet, R.id.walletUI_accountTx));
        // The expected count is built from the server's coupons table size plus the unit, so it
        // follows whatever the table holds.
        assertEquals(Server.table("coupons").size() + "张", text(wallet, R.id.walletUI_couponCountTx));
        click(wallet, R.id.walletUI_couponLayout);
        Intent next = nextStarted();
        assertEquals(WeexPageActivity.class.getName(), next.getComponent().getClassName());
        // The coupons row opens a Weex page whose params name is "coupons".
        assertEquals("coupons", ((WeexPageParams) next.getSerializableExtra("params")).getName());
        click(wallet, R.id.walletUI_withdrawButton);
        // The withdraw screen receives the loaded balance in its totalMoney extra.
        assertEquals("1000.00", follow(WithdrawActivity.class).getIntent().getStringExtra("totalMoney"));
        click(wallet, R.id.wallet_introduce_tv);
        WebViewActivity money = follow(WebViewActivity.class);
        waitFor(() -> text(money, R.id.titleName).equals("钱包说明"));
        click(wallet, R.id.service_iv);
        // The service icon starts no activity.
        assertNull(nextStarted());
        click(wallet, R.id.balance_detail_ll);
        follow(BalanceDetailActivity.class);
    }

    @Test
    public void accountsOpenOnlyAfterVerification() {
        signInWithProfile();
        WalletActivity wallet = launch(WalletActivity.class, null);
        // Waiting for a balance makes sure the user's data has loaded before the row is tapped.
        waitFor(() -> !text(wallet, R.id.walletUI_balanceTx).isEmpty());
        click(wallet, R.id.walletUI_accountLayout);
        assertEquals("您还未进行实名认证，请您先完成实名认证", dialogText(R.id.confirmDialog_descText));
        clickDialog(R.id.confirmDialog_sureButton);
        follow(VerifiedActivity.class);
        // Pending review gives its own dialog and starts no screen.
        assertEquals("您的实名认证正在审核中，请等待审核", openAccounts("2"));
        assertNull(nextStarted());
        // Once verified, no dialog appears and the accounts screen opens.
        openAccounts("1");
        assertEquals(AccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Taps the accounts row of a new wallet screen with this state at the server; the dialog's text, if any. */
    private static String openAccounts(String isAuth) {
        account().addProperty("is_auth", isAuth);
        signInWithProfile();
        WalletActivity wallet = launch(WalletActivity.class, null);
        waitFor(() -> !text(wallet, R.id.walletUI_balanceTx).isEmpty());
        click(wallet, R.id.walletUI_accountLayout);
        // A dialog that exists but is no longer showing counts as none, so a closed dialog from an
        // earlier screen is not read.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? null
                : dialogText(R.id.confirmDialog_descText);
    }

    @Test
    public void balanceHistoryPagesWhenScrolledToTheEnd() {
        // 12 rows, more than the first page of 10, so exactly 2 arrive on the second page.
        JsonArray log = new JsonArray();
        for (int i = 1; i <= 12; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("source_text", "充值" + i);
            row.addProperty("created_at", "2024-01-" + (10 + i) + " 10:00:00");
            row.addProperty("type_tips", "+");
            row.addProperty("amount", i + ".00");
            log.add(row);
        }
        account().add("log", log);
        signIn();
        BalanceDetailActivity detail = launch(BalanceDetailActivity.class, null);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The list is measured and laid out by hand so its child views exist before the first row
        // is read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The first child shows the last row added, so the history lists the log in reverse order.
        assertEquals("充值12", ((TextView) list.getChildAt(0).findViewById(R.id.balance_type_tv)).getText().toString());
        // The amount is shown with type_tips in front: "+" and "12.00" give "+12.00".
        assertEquals("+12.00", ((TextView) list.getChildAt(0).findViewById(R.id.balance_money_tv)).getText().toString());
        // Scrolling to the last of the 10 rows asks for page two, bringing the count to 12.
        list.smoothScrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.smoothScrollToPosition(11);
        // At the end of the 12 rows the next request returns nothing and the no-more toast shows.
        waitForToast("没有更多数据啦");
    }
}
