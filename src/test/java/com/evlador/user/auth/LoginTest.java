/*
 * Drives LoginActivity through its sign-in routes against the in-process server: an SMS or voice
 * code after the captcha page, a password, WeChat with a phone-binding dialog, and Alipay. The
 * captcha is passed by calling the page's slideInterface.getSlideData with a fixed result, on the
 * main thread or on a separate thread. Server answers arrive off the main thread, so results are
 * awaited with waitFor and toasts before anything is asserted. The helpers weChatBindingDialog and
 * bindNewPhone open and fill the binding dialog, and callers wait for the outcome themselves.
 */
package com.evlador.user.auth;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.SetPwdActivity;
import com.evlador.user.utils.PayAndAuthUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.wechat.Wechat;
import cn.jpush.android.api.JPushInterface;
import server.Server;
import wendu.dsbridge.DWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A4-A7: sign-in by code behind the captcha page, by password, by WeChat with a phone binding, by Alipay. */
public class LoginTest extends AppTestCase {
    /**
     * A number other than the seeded PHONE, used wherever a phone gets bound to a new account.
     */
    private static final String NEW_PHONE = "13900139000";

    /**
     * Sets the field's text directly, which also runs the field's text watchers, such as the ones
     * that enable buttons.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The captcha page's JS, once the user has slid: it hands its result to the host's slideInterface. */
    public static void passCaptcha(DWebView page) {
        // The captcha view must be on screen, which shows that the code button opened it.
        assertEquals(View.VISIBLE, page.getVisibility());
        page.callJavascriptObject("slideInterface.getSlideData",
                "{\"session_id\":\"s1\",\"token\":\"t1\",\"sig\":\"g1\",\"scene\":\"nc_login\"}", null);
        // Runs what the call posted to the main looper, such as the request for the code.
        idle();
    }

    @Test
    public void signInBySmsCodeOpensTheMainScreenAndKeepsTheAccount() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.loginUI_phoneEdit, PHONE);
        click(login, R.id.loginUI_verifyCodeButton);
        passCaptcha((DWebView) login.findViewById(R.id.dwebview_code));
        waitForToast("验证码已发送");
        // The code button's text ends in "秒" once its countdown has started, which happens only
        // after the send succeeded.
        waitFor(() -> text(login, R.id.loginUI_verifyCodeButton).endsWith("秒"));

        // The code comes from the server's record of the last SMS to this number, so the test
        // types what the user would have received.
        type(login, R.id.loginUI_verifyCodeEdit, Server.lastSmsCode(PHONE));
        assertTrue(login.findViewById(R.id.loginUI_loginButton).isEnabled());
        click(login, R.id.loginUI_loginButton);
        // Waits until the signed-in account is stored with PHONE, because the answer comes from
        // another thread.
        waitFor(() -> UserInfoEntity.getInstance().read() != null && PHONE.equals(UserInfoEntity.getInstance().read().getMobile()));
        follow(MapLocActivity.class);
        // After sign-in, the default preference "account" holds the phone number.
        assertEquals(PHONE, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("account", ""));
        assertTrue(UserInfoEntity.getInstance().read().getToken().length() > 0);
    }

    @Test
    public void codeSignInChecksThePhoneAndTheCodeAndSendsAVoiceCode() {
        LoginActivity login = launch(LoginActivity.class, null);
        // With the phone field empty, the first check is for a phone number at all.
        click(login, R.id.loginUI_verifyCodeButton);
        assertEquals("请输入手机号码!", lastToast());
        // Ten digits is one short, so this fails the format check.
        type(login, R.id.loginUI_phoneEdit, "1380013800");
        click(login, R.id.loginUI_verifyVoiceButton);
        assertEquals("请输入正确的手机号码!", lastToast());
        assertFalse(login.findViewById(R.id.loginUI_loginButton).isEnabled());
        click(login, R.id.loginUI_loginButton);
        assertEquals("请输入正确的手机号码!", lastToast());
        type(login, R.id.loginUI_phoneEdit, PHONE);
        click(login, R.id.loginUI_loginButton);
        assertEquals("请输入验证码!", lastToast());

        click(login, R.id.loginUI_verifyVoiceButton);
        passCaptcha((DWebView) login.findViewById(R.id.dwebview_code));
        waitForToast("语音验证码已发送，请注意接听");
        // Chooses a code that cannot match: if the last code sent was "000000" it types "111111",
        // otherwise "000000".
        type(login, R.id.loginUI_verifyCodeEdit, "000000".equals(Server.lastSmsCode(PHONE)) ? "111111" : "000000");
        click(login, R.id.loginUI_loginButton);
        waitForToast("验证码错误");
        // A wrong code leaves no account stored.
        assertNull(UserInfoEntity.getInstance().read());
    }

    @Test
    public void signInByPasswordOpensTheMainScreen() {
        LoginActivity login = launch(LoginActivity.class, null);
        // The password button shows the password panel, whose fields differ from the code panel's.
        click(login, R.id.pwd_btn);
        assertEquals(View.VISIBLE, login.findViewById(R.id.view_pwd).getVisibility());
        type(login, R.id.loginUI_phone, PHONE);
        click(login, R.id.loginUI_login_btn);
        assertEquals("请输入密码!", lastToast());
        type(login, R.id.loginUI_pwd_et, "654321");
        click(login, R.id.loginUI_login_btn);
        // "654321" is not the seeded PASSWORD, so the server refuses it before the correct try.
        waitForToast("手机号或密码错误");
        type(login, R.id.loginUI_pwd_et, PASSWORD);
        click(login, R.id.loginUI_login_btn);
        waitFor(() -> UserInfoEntity.getInstance().read() != null && UserInfoEntity.getInstance().read().getMobile() != null);
        follow(MapLocActivity.class);
        // K1: the push id goes to the server with the sign-in (setUserPusher)
        JsonObject account = PasswordTest.user(PHONE);
        // Waits until the server's record of the account has a pusher_id, then checks that it
        // equals this device's push registration id.
        waitFor(() -> account.has("pusher_id"));
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), account.get("pusher_id").getAsString());
    }

    @Test
    public void weChatSignInBindsAPhoneThenAsksForTheFirstPassword() {
        LoginActivity login = launch(LoginActivity.class, null);
        Dialog dialog = weChatBindingDialog(login);
        bindNewPhone(dialog);
        // Waits for the dialog to close and for NEW_PHONE to be stored as the signed-in mobile.
        // SetPwdActivity then follows to ask for a first password.
        waitFor(() -> !dialog.isShowing() && UserInfoEntity.getInstance().read() != null
                && NEW_PHONE.equals(UserInfoEntity.getInstance().read().getMobile()));
        SetPwdActivity setPwd = follow(SetPwdActivity.class);
        assertEquals("设置登录密码", text(setPwd, R.id.title));
    }

    @Test
    public void weChatBindingDialogChecksItsFieldsAndClosingDropsTheAuthorization() {
        LoginActivity login = launch(LoginActivity.class, null);
        Dialog dialog = weChatBindingDialog(login);
        // Each row gives the phone, the code and the toast expected on confirm: empty phone, a
        // 10-digit phone, then a valid phone with no code.
        String[][] steps = {{"", "", "请输入手机号码!"}, {"1390013900", "", "请输入正确的手机号码!"}, {NEW_PHONE, "", "请输入验证码!"}};
        for (String[] step : steps) {
            ((EditText) dialog.findViewById(R.id.phoneDialog_phoneEdit)).setText(step[0]);
            ((EditText) dialog.findViewById(R.id.phoneDialog_verifyCodeEdit)).setText(step[1]);
            dialog.findViewById(R.id.phoneDialog_sureButton).performClick();
            assertEquals(step[2], lastToast());
        }
        // Checked before closing, so the later assertFalse shows that closing is what drops the
        // WeChat authorization.
        assertTrue(JShareInterface.isAuthorize(Wechat.Name));
        dialog.findViewById(R.id.phoneDialog_closeButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("取消绑定", lastToast());
        assertFalse(JShareInterface.isAuthorize(Wechat.Name));
    }

    /** The phone-binding dialog that a WeChat sign-in opens, once it is on screen. */
    private static Dialog weChatBindingDialog(LoginActivity login) {
        click(login, R.id.loginUI_wechatLoginImg);
        // dialog() throws while no dialog is showing, and waitFor treats that as not yet, so this
        // waits for the binding dialog's fields to exist.
        waitFor(() -> dialog().findViewById(R.id.phoneDialog_phoneEdit) != null);
        return dialog();
    }

    /** Binds NEW_PHONE in the phone-binding dialog: the code asked for behind the captcha, typed and confirmed. */
    private static void bindNewPhone(Dialog dialog) {
        ((EditText) dialog.findViewById(R.id.phoneDialog_phoneEdit)).setText(NEW_PHONE);
        // Uses the dialog's own captcha view, not the login screen's.
        dialog.findViewById(R.id.phoneDialog_verifyCodeButton).performClick();
        passCaptcha((DWebView) dialog.findViewById(R.id.dialog_dwebview_code));
        waitForToast("验证码已发送");
        ((EditText) dialog.findViewById(R.id.phoneDialog_verifyCodeEdit)).setText(Server.lastSmsCode(NEW_PHONE));
        // Confirms without waiting for the outcome, so each caller waits for what it expects.
        dialog.findViewById(R.id.phoneDialog_sureButton).performClick();
    }

    /** The captcha page's JS as WebView runs it: on the bridge thread, not the main one. */
    private static void passCaptchaOnBridgeThread(DWebView page) throws InterruptedException {
        // The array carries a failure out of the thread so it can be rethrown here.
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                page.callJavascriptObject("slideInterface.getSlideData",
                        "{\"session_id\":\"s1\",\"token\":\"t1\",\"sig\":\"g1\",\"scene\":\"nc_login\"}", null);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        bridge.start();
        // Joining ensures the call has finished before the looper is idled, so whatever it posted
        // to the main thread runs in idle().
        bridge.join();
        if (failure[0] != null) throw new AssertionError("the page's call failed on the bridge thread", failure[0]);
        idle();
    }

    @Test
    public void captchaPassedOnTheBridgeThreadIsHandledOnTheMainThread() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.loginUI_phoneEdit, PHONE);
        click(login, R.id.loginUI_verifyCodeButton);
        passCaptchaOnBridgeThread((DWebView) login.findViewById(R.id.dwebview_code));
        // The toast appears only if the result reached from the other thread was handled, which
        // covers the login screen's captcha.
        waitForToast("验证码已发送");

        Dialog dialog = weChatBindingDialog(login);
        ((EditText) dialog.findViewById(R.id.phoneDialog_phoneEdit)).setText("1390013900");
        dialog.findViewById(R.id.phoneDialog_verifyCodeButton).performClick();
        passCaptchaOnBridgeThread((DWebView) dialog.findViewById(R.id.dialog_dwebview_code));
        // A 10-digit number in the binding dialog gets the format toast after its own captcha was
        // passed from another thread.
        assertEquals("请输入正确的手机号码!", lastToast());
    }

    @Test
    public void alipaySignInAfterAClosedWeChatBindingBindsThePhoneToAlipay() {
        LoginActivity login = launch(LoginActivity.class, null);
        Dialog dialog = weChatBindingDialog(login);
        dialog.findViewById(R.id.phoneDialog_closeButton).performClick();
        idle();
        click(login, R.id.loginUI_alipayLoginImg);
        // The device has no Alipay app, so authorization fails first and the result is then
        // delivered by hand below.
        waitForToast("授权失败");
        // what the Alipay app, which this device lacks, hands back when the user agrees: the user's id
        ((PayAndAuthUtils.OnPayAndAuthResultListener) field(PayAndAuthUtils.getInstance(), "onPayAndAuthResultListener"))
                .succeed("2088000000000001");
        // The Alipay user id reopens the same binding dialog that was closed earlier.
        waitFor(dialog::isShowing);
        bindNewPhone(dialog);
        waitFor(() -> !dialog.isShowing() && PasswordTest.user(NEW_PHONE) != null);
        JsonObject account = PasswordTest.user(NEW_PHONE);
        assertEquals("2088000000000001", account.get("alipay_openid").getAsString());
        // The new account carries the Alipay id, and the earlier closed WeChat binding left no
        // WeChat id on it.
        assertFalse(account.has("wechat_openid"));
    }

    @Test
    public void alipaySignInWithoutTheAlipayAppFails() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.loginUI_alipayLoginImg);
        waitForToast("授权失败");
        assertNull(UserInfoEntity.getInstance().read());
        // A failed authorization stores no user and starts no activity.
        assertNull(nextStarted());
    }
}
