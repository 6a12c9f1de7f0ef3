/*
 * Walks the withdrawal screen: choosing a payout account through AccountActivity, entering an
 * amount, and confirming by the SMS code sent to the signed-in phone, then checks the balance the
 * server holds. The first test opens it from the wallet, so the wallet's balance can be seen to
 * follow. The second launches it directly with totalMoney "50.00" to test how the amount field
 * caps, trims and validates, and that a wrong code leaves the balance alone.
 */
package com.evlador.user.me;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evlador.user.R;
import com.evlador.user.ui.AccountActivity;
import com.evlador.user.ui.WalletActivity;
import com.evlador.user.ui.WithdrawActivity;

import org.junit.Test;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** E4: withdrawing the balance to a payout account. */
public class WithdrawTest extends MeTestCase {

    @Test
    public void withdrawsToTheChosenAccountWithTheSmsCode() {
        // A WeChat payout account and a verified state are set first, so the WeChat row can be
        // chosen and the accounts screen opens.
        account().addProperty("wechat_account", "wx-openid");
        account().addProperty("is_auth", "1");
        signInWithProfile();
        WalletActivity wallet = launch(WalletActivity.class, null);
        waitFor(() -> !text(wallet, R.id.walletUI_balanceTx).isEmpty());
        click(wallet, R.id.walletUI_withdrawButton);
        WithdrawActivity withdraw = follow(WithdrawActivity.class);
        click(withdraw, R.id.withdrawUI_addCardLayout);
        AccountActivity choose = follow(AccountActivity.class);
        click(choose, R.id.accountUI_wechatLayout);
        // The accounts screen's result carries the chosen type back to the withdraw screen.
        answer(withdraw, choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("微信", text(withdraw, R.id.withdrawUI_cardLayout_bankName));
        ((EditText) withdraw.findViewById(R.id.withdrawUI_moneyEdit)).setText("100.5");
        click(withdraw, R.id.withdrawUI_commitButton);
        assertEquals(PHONE, dialogText(R.id.phoneDialog_phoneTx));
        clickDialog(R.id.phoneDialog_verifyCodeButton);
        waitForToast("验证码已发送");
        ((EditText) dialog().findViewById(R.id.phoneDialog_verifyCodeEdit)).setText(Server.lastSmsCode(PHONE));
        clickDialog(R.id.phoneDialog_sureButton);
        waitForToast("提现申请已提交");
        assertTrue(withdraw.isFinishing());
        assertEquals("899.50", account().get("balance").getAsString());
        // The still-open wallet refreshes to the new balance after the withdraw screen finishes.
        waitFor(() -> text(wallet, R.id.walletUI_balanceTx).equals("899.50"));
    }

    @Test
    public void amountIsCappedTrimmedAndCheckedWithTheAccountAndCode() {
        account().addProperty("alipay_account", "2088000000000001");
        signInWithProfile();
        WithdrawActivity withdraw = launch(WithdrawActivity.class, new Intent().putExtra("totalMoney", "50.00"));
        EditText money = (EditText) withdraw.findViewById(R.id.withdrawUI_moneyEdit);
        View commit = withdraw.findViewById(R.id.withdrawUI_commitButton);
        money.setText("80");
        // 80 is above the 50.00 total, so the field replaces it with the total.
        assertEquals("50.00", money.getText().toString());
        money.setText("12.345");
        // Digits past two decimals are cut, not rounded: 12.345 becomes 12.34, not 12.35.
        assertEquals("12.34", money.getText().toString());
        money.setText("");
        assertFalse(commit.isEnabled());
        money.setText("0");
        click(withdraw, R.id.withdrawUI_commitButton);
        // An amount of 0 passes the enable check but is refused on commit with the enter-amount
        // toast.
        assertEquals("请输入您需要提现的金额", lastToast());
        click(withdraw, R.id.withdrawUI_allMoneyTx);
        // The all-money link fills in the full total.
        assertEquals("50.00", money.getText().toString());
        click(withdraw, R.id.withdrawUI_commitButton);
        assertEquals("请选择收款账户", lastToast());
        click(withdraw, R.id.withdrawUI_addCardLayout);
        // accountType 2 selects the Alipay account set on the server above.
        answer(withdraw, nextStarted(), Activity.RESULT_OK, new Intent().putExtra("accountType", 2));
        assertEquals("支付宝", text(withdraw, R.id.withdrawUI_cardLayout_bankName));
        click(withdraw, R.id.withdrawUI_commitButton);
        clickDialog(R.id.phoneDialog_sureButton);
        // Committing the dialog with an empty code is refused before any request.
        assertEquals("请输入验证码!", lastToast());
        ((EditText) dialog().findViewById(R.id.phoneDialog_verifyCodeEdit)).setText("000000");
        clickDialog(R.id.phoneDialog_sureButton);
        waitForToast("验证码错误");
        // The wrong code fails on the server, and the balance stays at 1000.00.
        assertEquals("1000.00", account().get("balance").getAsString());
    }
}
