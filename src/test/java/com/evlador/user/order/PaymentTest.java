package com.evlador.user.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.ui.ContinueOrderActivity;
import com.evlador.user.ui.OrderActivity;
import com.evlador.user.utils.PayAndAuthUtils;
import com.evlador.user.wxapi.WXPayEntryActivity;
import com.google.gson.JsonArray;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * E6: PayAndAuthUtils asks the stand-in for the payment order and hands it to the served WeChat SDK, which finds no
 * WeChat app here; WeChat's answer comes back through WXPayEntryActivity's broadcast to the screen that listens.
 */
public class PaymentTest extends OrderTestCase {

    /** The intent WeChat starts the entry activity with, read by the SDK's handleIntent. */
    private static Intent fromWeChat(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "", wechat = "com.tencent.mm";
        int sdkVersion = 0x28000000;
        return new Intent().putExtras(bundle).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", wechat)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, wechat));
    }

    /** Chooses WeChat in the pay-type dialog on screen and waits for the app's request. */
    private static void payByWeChat() {
        row((RecyclerView) dialog().findViewById(R.id.payChooseDialog_recyclerView), 1).performClick();
        settle();
    }

    private static String lastPaymentStatus(String id) {
        JsonArray payments = order(id).getAsJsonArray("payments");
        return payments.get(payments.size() - 1).getAsJsonObject().get("status").getAsString();
    }

    @Test
    public void aCancelledWeChatPayIsReportedOnMyLease() {
        signIn();
        String id = submitLease("200000000001", "200000000002", "200000000003", "200000000004", "200000000005", "200000000006");
        OrderActivity order = launch(OrderActivity.class, orderIntent(id));
        settle();
        payTypesLanded(order);
        click(order, R.id.orderUI_commitPayBtn);
        payByWeChat();
        // no WeChat app: the SDK sends nothing, the app shows nothing and the order stays unpaid
        assertNull(lastToast());
        assertEquals("0", lastPaymentStatus(id));

        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, fromWeChat(-2));
        assertTrue(entry.isFinishing());
        assertEquals("支付失败", lastToast());
        assertFalse(order.isFinishing());
    }

    @Test
    public void payTypesThatLandAfterTheDialogFirstOpenedAreListedTheNextTime() throws Exception {
        signIn();
        String id = submitLease("200000000001", "200000000002", "200000000003", "200000000004", "200000000005", "200000000006");
        OrderActivity order = launch(OrderActivity.class, orderIntent(id));
        settle();
        payTypesLanded(order);
        Object types = field(order, "payTypeList");
        set(order, "payTypeList", null); // not landed yet
        click(order, R.id.orderUI_commitPayBtn);
        clickDialog(R.id.payChooseDialog_closeImg);
        set(order, "payTypeList", types);
        click(order, R.id.orderUI_commitPayBtn);
        RecyclerView list = (RecyclerView) dialog().findViewById(R.id.payChooseDialog_recyclerView);
        assertEquals("微信支付", ((TextView) row(list, 1).findViewById(R.id.payTypeItem_nameTx)).getText().toString());
    }

    @Test
    public void aRenewalPaidInWeChatClosesTheRenewalScreen() {
        signIn();
        leased();
        // a second lease uses up the balance, so the renewal has 100.00 left to pay
        String id = leased("100000000005", "100000000006", "100000000007", "100000000008");
        ContinueOrderActivity renew = launch(ContinueOrderActivity.class, orderIntent(id));
        settle();
        payTypesLanded(renew);
        click(renew, R.id.generateOrderUI_commitButton);
        settle();
        assertEquals("¥ 100.00", dialogText(R.id.payChooseDialog_amountText));
        payByWeChat();
        assertFalse(renew.isFinishing());

        launch(WXPayEntryActivity.class, fromWeChat(0));
        assertEquals("支付成功", lastToast());
        assertTrue(renew.isFinishing());
        // the stand-in was paid nothing: the renewal's payment stays open
        assertEquals("0", lastPaymentStatus(id));
    }

    @Test
    public void aPaymentOrderTheServerRefusesReachesTheListenerAsAFailure() {
        signIn();
        String id = leased();
        JsonArray payments = order(id).getAsJsonArray("payments");
        // already paid from the balance: the stand-in answers status false, with no data
        String paid = payments.get(payments.size() - 1).getAsJsonObject().get("payment_no").getAsString();
        OrderActivity order = launch(OrderActivity.class, orderIntent(id));
        settle();
        boolean[] failed = {false};
        PayAndAuthUtils.getInstance().payMothed(order, "alipay", paid).setOnPayResultListener(new PayAndAuthUtils.OnPayAndAuthResultListener() {
            @Override
            public void succeed(String result) {
            }

            @Override
            public void dispose() {
            }

            @Override
            public void failure() {
                failed[0] = true;
            }
        });
        waitFor(() -> failed[0]);
    }
}
