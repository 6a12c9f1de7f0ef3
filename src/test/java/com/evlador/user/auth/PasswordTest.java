/*
 * Drives the password and phone-number screens end to end through the AppTestCase helpers: it
 * launches or follows an activity, types into fields, clicks, and then waits for a toast, a dialog
 * or a started intent. Each flow ends by checking the Server users table, so a passing test shows
 * the change was stored on the server side and not only shown on screen. SMS codes are read back
 * with Server.lastSmsCode, so a flow must request a code and wait for the sent toast before typing
 * it. The session comes from signIn, or from a UserInfoEntity the test saves itself.
 */
package com.evlador.user.auth;

import android.content.Intent;
import android.widget.EditText;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.ChangePhoneActivity;
import com.evlador.user.ui.ForgetPwdActivity;
import com.evlador.user.ui.LoginActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.MinePhoneActivity;
import com.evlador.user.ui.SetPwdActivity;
import com.evlador.user.ui.SettingActivity;
import com.evlador.user.ui.UpdatePwdActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import server.Server;
import wendu.dsbridge.DWebView;

import static com.evlador.user.auth.LoginTest.passCaptcha;
import static com.evlador.user.auth.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A8 forgotten password, A9 first and changed password, UpdatePwdActivity, F5 change of number from MinePhoneActivity. */
public class PasswordTest extends AppTestCase {
    /**
     * Not in the seeded users table: the forgotten-password flow rejects it as unregistered, a
     * code sign-in with it goes on to the first-password screen, and the phone-change test moves
     * PHONE's account onto it.
     */
    private static final String NEW_PHONE = "13900139000";

    /** The stand-in's account with this number. */
    public static JsonObject user(String phone) {
        // Scans the rows in order and returns the first one whose mobile equals the argument, or
        // null if none does. The argument must be non-null because equals is called on it, and
        // every row needs a mobile field or getAsString throws.
        for (JsonObject u : Server.table("users")) if (phone.equals(u.get("mobile").getAsString())) return u;
        return null;
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.forget_pwd_btn);
        ForgetPwdActivity forget = follow(ForgetPwdActivity.class);
        type(forget, R.id.phoneEdit, PHONE);
        click(forget, R.id.changePhoneUI_verifyCodeButton);
        waitForToast("验证码已发送");
        // The button label changing to a countdown ending in the seconds suffix shows the resend
        // timer started. The commit button is still disabled here because the code and password
        // fields are empty.
        waitFor(() -> text(forget, R.id.changePhoneUI_verifyCodeButton).endsWith("秒"));
        assertFalse(forget.findViewById(R.id.changePhoneUI_commitButton).isEnabled());
        // The code is the one the server sent to PHONE, so it only matches after the send request
        // above has been answered.
        type(forget, R.id.verifyCodeEdit, Server.lastSmsCode(PHONE));
        type(forget, R.id.password_et, "abc123");
        type(forget, R.id.password_again_et, "abc123");
        assertTrue(forget.findViewById(R.id.changePhoneUI_commitButton).isEnabled());
        click(forget, R.id.changePhoneUI_commitButton);
        waitForToast("密码重置成功");
        assertTrue(forget.isFinishing());
        // The password is stored exactly as typed, so the users table is compared with the plain
        // text.
        assertEquals("abc123", user(PHONE).get("password").getAsString());
    }

    @Test
    public void forgottenPasswordChecksEachFieldAndAnUnknownNumber() {
        ForgetPwdActivity forget = launch(ForgetPwdActivity.class, null);
        // Each step sets one phone value and submits. Empty gives the empty-number message, ten
        // digits gives the bad-format message, and a valid number moves validation on to the
        // missing code. So the checks run in order: phone, code, new password, confirmation.
        String[][] steps = {{"", "请输入手机号码!"}, {"1380013800", "请输入正确的手机号码!"}, {PHONE, "请输入验证码!"}};
        for (String[] step : steps) {
            type(forget, R.id.phoneEdit, step[0]);
            click(forget, R.id.changePhoneUI_commitButton);
            assertEquals(step[1], lastToast());
        }
        type(forget, R.id.verifyCodeEdit, "123456");
        click(forget, R.id.changePhoneUI_commitButton);
        assertEquals("请输入新密码!", lastToast());
        type(forget, R.id.password_et, "abc123");
        click(forget, R.id.changePhoneUI_commitButton);
        assertEquals("请输入确认密码!", lastToast());
        // The trailing space makes the confirmation differ from abc123. The mismatch message shows
        // the two fields are compared without trimming the confirmation.
        type(forget, R.id.password_again_et, "abc123 ");
        click(forget, R.id.changePhoneUI_commitButton);
        assertEquals("两次密码不一致!", lastToast());

        type(forget, R.id.phoneEdit, NEW_PHONE);
        // Asking for a voice code for an unregistered number ends with the not-registered toast.
        // The code button keeps its original label, so no countdown started.
        click(forget, R.id.changePhoneUI_verifyVoiceButton);
        waitForToast("该手机号未注册");
        assertEquals("获取验证码", text(forget, R.id.changePhoneUI_verifyCodeButton));
    }

    @Test
    public void firstCodeSignInAsksForAPasswordThenOpensTheMainScreen() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.loginUI_phoneEdit, NEW_PHONE);
        click(login, R.id.loginUI_verifyCodeButton);
        passCaptcha((DWebView) login.findViewById(R.id.dwebview_code));
        waitForToast("验证码已发送");
        type(login, R.id.loginUI_verifyCodeEdit, Server.lastSmsCode(NEW_PHONE));
        click(login, R.id.loginUI_loginButton);
        // A one-element array lets the lambda store the intent it polled, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Polls the started-activity queue until the login hands over an intent, then launches
        // SetPwdActivity with that same intent so it receives its extras.
        waitFor(() -> (next[0] = nextStarted()) != null);
        SetPwdActivity setPwd = launch(SetPwdActivity.class, next[0]);
        assertEquals("设置登录密码", text(setPwd, R.id.title));
        // The first field has surrounding spaces and the confirmation differs, which gives the
        // mismatch message. Once the confirmation becomes pw1234 the stored value is pw1234, so
        // the first field is saved trimmed.
        type(setPwd, R.id.password_et, " pw1234 ");
        type(setPwd, R.id.password_again_et, "pw4321");
        click(setPwd, R.id.commitButton);
        assertEquals("两次密码不一致!", lastToast());
        type(setPwd, R.id.password_again_et, "pw1234");
        click(setPwd, R.id.commitButton);
        waitForToast("密码设置成功");
        // A first password set after a code sign-in continues to the main map screen. A change
        // made from the settings returns to sign-in instead.
        follow(MapLocActivity.class);
        assertEquals("pw1234", user(NEW_PHONE).get("password").getAsString());
    }

    @Test
    public void passwordChangedFromTheSettingsAsksToSignInAgain() {
        // signIn supplies the session the settings screen needs. The password row then opens
        // SetPwdActivity with the change title rather than the first-time one.
        signIn();
        SettingActivity setting = launch(SettingActivity.class, null);
        click(setting, R.id.settingUI_pwdLayout);
        SetPwdActivity setPwd = follow(SetPwdActivity.class);
        assertEquals("修改登录密码", text(setPwd, R.id.title));
        type(setPwd, R.id.password_et, "new123");
        // Only the new password is filled, so the confirmation check fires before any request is
        // sent.
        click(setPwd, R.id.commitButton);
        assertEquals("请输入确认密码!", lastToast());
        type(setPwd, R.id.password_again_et, "new123");
        click(setPwd, R.id.commitButton);
        waitForToast("密码设置成功");
        follow(LoginActivity.class);
        // Both the password screen and the settings screen finish, leaving sign-in as the screen
        // the flow ends on.
        assertTrue(setPwd.isFinishing() && setting.isFinishing());
        assertEquals("new123", user(PHONE).get("password").getAsString());
    }

    @Test
    public void updatePasswordScreenOffersItsThreeFields() {
        UpdatePwdActivity update = launch(UpdatePwdActivity.class, null);
        // Checks only that each of the three ids resolves to an EditText; no input or submission
        // is exercised.
        for (int id : new int[]{R.id.phone_et, R.id.password_et, R.id.password_again_et}) {
            assertTrue(update.findViewById(id) instanceof EditText);
        }
    }

    @Test
    public void mobileNumberIsChangedWithACodeSentToTheNewOne() {
        signIn();
        // Builds a profile holding only the mobile field and saves it with a token for PHONE. This
        // gives MinePhoneActivity a number to display and the change request a session the server
        // accepts.
        UserInfoEntity profile = new Gson().fromJson("{\"mobile\":\"" + PHONE + "\"}", UserInfoEntity.class);
        UserInfoEntity.getInstance().setUserInfoVo(profile).setToken(Server.tokenFor(PHONE));
        UserInfoEntity.getInstance().save();
        MinePhoneActivity mine = launch(MinePhoneActivity.class, null);
        assertEquals(PHONE, text(mine, R.id.minePhoneUI_phoneTx));
        click(mine, R.id.minePhoneUI_changeButton);
        ChangePhoneActivity change = follow(ChangePhoneActivity.class);
        // Asking for a code with the field empty gives the empty-number message. The commit button
        // then repeats the phone checks before asking for the code.
        click(change, R.id.changePhoneUI_verifyCodeButton);
        assertEquals("请输入手机号码!", lastToast());
        // Ten digits, one short of the eleven in NEW_PHONE, fails the format check.
        type(change, R.id.changePhoneUI_phoneEdit, "1390013900");
        click(change, R.id.changePhoneUI_commitButton);
        assertEquals("请输入正确的手机号码!", lastToast());
        type(change, R.id.changePhoneUI_phoneEdit, NEW_PHONE);
        click(change, R.id.changePhoneUI_commitButton);
        assertEquals("请输入验证码!", lastToast());

        click(change, R.id.changePhoneUI_verifyCodeButton);
        waitForToast("验证码已发送");
        type(change, R.id.changePhoneUI_verifyCodeEdit, Server.lastSmsCode(NEW_PHONE));
        click(change, R.id.changePhoneUI_commitButton);
        // Success is reported in a confirm dialog rather than a toast, so the test polls the
        // dialog text. Pressing its confirm button returns to sign-in and finishes both phone
        // screens.
        waitFor(() -> "手机号更换成功".equals(dialogText(R.id.confirmDialog_descText)));
        clickDialog(R.id.confirmDialog_sureButton);
        follow(LoginActivity.class);
        assertTrue(change.isFinishing() && mine.isFinishing());
        // The users table now has a row with the new number, so the server applied the change.
        assertNotNull(user(NEW_PHONE));
    }
}
