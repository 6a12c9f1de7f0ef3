/*
 * Drives the payment, binding, scan and address-map modules through a hosted Weex page and checks
 * what each hands back to the page, either through the Answers callback passed in or as global
 * events. Most steps start a native screen (the WeChat pay entry, the scanner, the address picker)
 * and then answer for it by hand. The order is therefore always the same: call the module, take
 * the started intent, then feed that screen's result back to the host activity. Answers that
 * arrive later are awaited with idle() or waitFor before anything is asserted.
 */
package com.evlador.user.weex;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.evlador.user.ui.AddressSelectActivity;
import com.evlador.user.ui.ScanActivity;
import com.evlador.user.ui.WeexPageActivity;
import com.evlador.user.wxapi.WXPayEntryActivity;
import com.taobao.weex.WXSDKInstance;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import java.util.Collections;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.wechat.Wechat;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The modules a page calls for payment, account binding, scanning and picking an address. */
public class DeviceModulesTest extends WeexTestCase {

    @Test
    public void payModulePaysByWeChatThroughItsAnswerAndReportsAlipayWithoutTheApp() {
        host("payOrder");
        WXSDKInstance page = page("payOrder");
        Answers paid = new Answers();
        // With no WeChat app on the test device, wxPay only shows a toast here. The later onResp
        // calls still answer paid, so this callback outlives the call that passed it.
        page.callModuleMethod("payModule", "wxPay", "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":1700000000,\"sign\":\"s\"}", paid);
        assertEquals("没有安装微信", lastToast());
        WXPayEntryActivity entry = launch(WXPayEntryActivity.class, null);
        PayResp resp = new PayResp();
        // An errCode of -2 is answered as "fail" and 0 as "success". idle() runs each posted
        // answer before the check, and paid keeps both values in order.
        resp.errCode = -2;
        entry.onResp(resp);
        idle();
        assertEquals(asList("fail"), paid.got);
        resp.errCode = 0;
        entry.onResp(resp);
        idle();
        assertEquals(asList("fail", "success"), paid.got);

        // aliPay answers later, so the test waits until the callback holds any value; without the
        // Alipay app it ends in "fail".
        Answers ali = new Answers();
        page.callModuleMethod("payModule", "aliPay", "{\"sign\":\"app_id=1&biz_content=x\"}", ali);
        waitFor(() -> !ali.got.isEmpty());
        assertEquals("fail", ali.last());
    }

    @Test
    public void bindModuleHandsTheWeChatOpenidToThePageAndUndoesItWithThePage() {
        WeexPageActivity a = host("account");
        Answers bound = new Answers();
        // bindWX answers a JSON object with a 32-character openid and an access_token entry, and
        // leaves WeChat authorised in JShare.
        page("account").callModuleMethod("bindModule", "bindWX", bound);
        idle();
        JSONObject wx = (JSONObject) bound.last();
        assertEquals(32, wx.getString("openid").length());
        assertTrue(wx.containsKey("access_token"));
        assertTrue(JShareInterface.isAuthorize(Wechat.Name));

        Answers ali = new Answers();
        // A failed Alipay authorisation shows a toast and never calls ali back.
        page("account").callModuleMethod("bindModule", "bindAlipay", "{\"sign\":\"apiname=com.alipay.account.auth\"}", ali);
        waitForToast("授权失败");
        assertTrue(ali.got.isEmpty());
        // Destroying the page removes the WeChat authorisation that bindWX left behind and shows a
        // toast.
        page("account").onActivityDestroy();
        idle();
        assertFalse(JShareInterface.isAuthorize(Wechat.Name));
        assertEquals("取消绑定", lastToast());
    }

    @Test
    public void scanModuleAnswersOneCodeOrSendsEachCodeOfASeries() {
        WeexPageActivity a = host("lease");
        WXSDKInstance page = page("lease");
        Answers code = new Answers();
        // "once" reaches ScanActivity as its type extra. After one code the scanner finishes, and
        // its result has to be fed back to the host before code is answered.
        page.callModuleMethod("customScan", "openScan", "{\"type\":\"once\"}", code, null);
        Intent open = nextStarted();
        assertEquals("once", open.getStringExtra("type"));
        ScanActivity scan = launch(ScanActivity.class, open);
        scan.onScanQRCodeSuccess("100000000001");
        assertTrue(scan.isFinishing());
        shadowOf(a).receiveResult(open, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(asList("100000000001"), code.got);

        // In "series" mode each code goes to the page as a scanBack global event whose value maps
        // QrCode to the code, and the scanner stays open. Event index 1 is the second scan, so it
        // holds the last code.
        page.callModuleMethod("customScan", "openScan", "{\"type\":\"series\"}", code, null);
        ScanActivity series = follow(ScanActivity.class);
        series.onScanQRCodeSuccess("100000000002");
        series.onScanQRCodeSuccess("100000000003");
        assertEquals(asList("scanBack", "scanBack"), events(page));
        assertEquals(Collections.singletonMap("QrCode", "100000000003"), page.getGlobalEvents().get(1).getValue());
        assertFalse(series.isFinishing());
    }

    @Test
    public void addressMapModuleAnswersThePickedPlaceAndNothingOnCancel() {
        WeexPageActivity a = host("address");
        Answers picked = new Answers();
        page("address").callModuleMethod("customAddressMap", "openAddressMap", picked);
        Intent open = nextStarted();
        assertEquals(AddressSelectActivity.class.getName(), open.getComponent().getClassName());
        // A cancelled result answers nothing. RESULT_OK answers one string joining the address,
        // latitude and longitude extras with "|", so the three extras below become a single value.
        shadowOf(a).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertTrue(picked.got.isEmpty());
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("resultAddress", "西湖文化广场")
                .putExtra("latitude", "30.2775").putExtra("longitude", "120.1653"));
        assertEquals(asList("西湖文化广场|30.2775|120.1653"), picked.got);
    }
}
