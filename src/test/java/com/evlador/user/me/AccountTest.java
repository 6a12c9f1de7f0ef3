/*
 * Tests the payout-account screen in its two modes against the seeded account row that account()
 * returns live from the test server. Changes made to that row before signIn show up in the loaded
 * profile, and changes made by the screens are checked on the same row afterwards. The WeChat test
 * walks in from the Me tab through the wallet, so the still-open wallet must also reflect the new
 * binding. Launching AccountActivity with isChoose turns taps into a result for the caller and
 * turns off the long-press unbind.
 */
package com.evlador.user.me;

import android.app.Activity;
import android.content.Intent;

import com.evlador.user.R;
import com.evlador.user.ui.AccountActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.WalletActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E3: binding and unbinding the payout accounts. */
public class AccountTest extends MeTestCase {

    @Test
    public void bindsAndUnbindsWeChatFromTheWallet() {
        // Set on the row before sign-in so the profile loaded at sign-in carries it.
        account().addProperty("is_auth", "1");
        signIn();
        MapLocActivity main = meTab();
        click(main, R.id.my_wallet_ll);
        WalletActivity wallet = follow(WalletActivity.class);
        // The wallet fills its account text asynchronously; tapping before that would race the
        // load.
        waitFor(() -> !text(wallet, R.id.walletUI_accountTx).isEmpty());
        click(wallet, R.id.walletUI_accountLayout);
        AccountActivity accounts = follow(AccountActivity.class);
        assertEquals("未绑定", text(accounts, R.id.accountUI_wechatStatusTx));
        click(accounts, R.id.accountUI_wechatLayout);
        // Binding writes wechat_account to the account row, and the wallet screen underneath must
        // then switch to showing the account as bound.
        waitFor(() -> text(accounts, R.id.accountUI_wechatStatusTx).equals("已绑定"));
        assertTrue(account().has("wechat_account"));
        waitFor(() -> text(wallet, R.id.walletUI_accountTx).equals("已绑定"));

        // A long press asks for confirmation; only confirming the dialog unbinds and removes the
        // field from the row.
        accounts.findViewById(R.id.accountUI_wechatLayout).performLongClick();
        idle();
        assertEquals("您是否确定解绑微信授权", dialogText(R.id.confirmDialog_descText));
        clickDialog(R.id.confirmDialog_sureButton);
        waitFor(() -> text(accounts, R.id.accountUI_wechatStatusTx).equals("未绑定"));
        assertEquals("解绑成功", lastToast());
        assertFalse(account().has("wechat_account"));
    }

    @Test
    public void alipayTakesTheAnswerOfTheSdkWithoutTheAlipayApp() {
        signInWithProfile();
        AccountActivity accounts = launch(AccountActivity.class, null);
        click(accounts, R.id.accountUI_alipayLayout);
        waitForToast("授权失败");
        assertFalse(account().has("alipay_account"));
    }

    @Test
    public void chooseModeReturnsABoundAccountAndManageModeKeepsIt() {
        account().addProperty("alipay_account", "2088000000000001");
        signInWithProfile();
        AccountActivity manage = launch(AccountActivity.class, null);
        // In manage mode (no isChoose) tapping a bound account keeps the screen open.
        click(manage, R.id.accountUI_alipayLayout);
        assertFalse(manage.isFinishing());
        AccountActivity choose = launch(AccountActivity.class, new Intent().putExtra("isChoose", true));
        // In choose mode a long press opens no unbind dialog.
        choose.findViewById(R.id.accountUI_alipayLayout).performLongClick();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        click(choose, R.id.accountUI_alipayLayout);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The result names Alipay as account type 2, and the binding itself is left intact.
        assertEquals(2, shadowOf(choose).getResultIntent().getIntExtra("accountType", 0));
        assertTrue(account().has("alipay_account"));
    }
}
