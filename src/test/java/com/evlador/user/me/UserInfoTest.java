/*
 * Exercises the profile screen: the avatar from the camera and the gallery, the gender, birthday
 * and nickname editors, and binding and unbinding the WeChat and Alipay sign-ins. Each step is
 * checked against both the views and the account fields the test server stores. The photo tests
 * write an image file with savePhoto and hand it back as the activity result. Sheet choice 0 leads
 * to the camera and choice 1 to the gallery, as the intents that follow them show.
 */
package com.evlador.user.me;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.evlador.user.R;
import com.evlador.user.ui.ChangeParamsActivity;
import com.obdavex.library.witget.img.ImagePagerActivity;
import com.evlador.user.ui.MinePhoneActivity;
import com.evlador.user.ui.VerifiedActivity;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.wechat.Wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F2 editing the profile, F3 binding the third-party sign-ins. */
public class UserInfoTest extends MeTestCase {

    @Test
    public void avatarFromTheCameraIsUploadedAsTheProfilePicture() throws Exception {
        installCamera();
        String before = account().get("avatar").getAsString();
        signInWithProfile();
        UserInfoActivity info = launch(UserInfoActivity.class, null);
        click(info, R.id.userInfoUI_headLayout);
        chooseInSheet(0);
        takePhoto(info);
        waitForToast("修改成功");
        String avatar = account().get("avatar").getAsString();
        assertNotEquals(before, avatar);
        // A stored path containing /files/ shows the server kept the newly uploaded file.
        assertTrue(avatar.contains("/files/"));
    }

    @Test
    public void avatarFromTheCameraIsUploadedWhenTheScreenWasRecreatedMeanwhile() throws Exception {
        installCamera();
        String before = account().get("avatar").getAsString();
        signInWithProfile();
        // The controller is kept, rather than just the activity, so the same screen can be
        // recreated while the camera is open.
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        click(screen.get(), R.id.userInfoUI_headLayout);
        chooseInSheet(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
        // short of memory while the camera is open, the system destroys the screen and makes it again for the result
        screen.recreate();
        // After recreate the controller holds a new instance; the photo and the result must go to
        // it, not the old one.
        UserInfoActivity info = screen.get();
        // The camera result carries no data (null intent), so the photo is written where the
        // screen looks for it: take_photo/default_image.jpg under its external pictures folder.
        savePhoto(new File(info.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo/default_image.jpg"));
        // 501 is the request code the screen starts the camera with, as the capture intent above
        // belongs to it.
        shadowOf(info).callOnActivityResult(501, Activity.RESULT_OK, null);
        waitForToast("修改成功");
        assertNotEquals(before, account().get("avatar").getAsString());
        // Tears down the recreated screen, since it is owned by this test's controller.
        screen.pause().stop().destroy();
    }

    @Test
    public void avatarFromTheGalleryAndACancelledPick() throws Exception {
        signInWithProfile();
        UserInfoActivity info = launch(UserInfoActivity.class, null);
        click(info, R.id.userInfoUI_headLayout);
        chooseInSheet(1);
        // The same pick intent is answered twice: first cancelled, which gives the failure toast
        // and no upload, then with a file URI.
        Intent pick = nextStarted();
        answer(info, pick, Activity.RESULT_CANCELED, null);
        assertEquals("获取图片失败!", lastToast());
        File photo = savePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg"));
        answer(info, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForToast("修改成功");
        assertTrue(account().get("avatar").getAsString().contains("/files/u"));
    }

    @Test
    public void sexBirthdayAndNicknameAreSavedAndShown() {
        signIn();
        MapLocActivity main = meTab();
        click(main, R.id.top_info_ll);
        UserInfoActivity info = follow(UserInfoActivity.class);
        // Each of the three rows is checked against the screen it starts before the editors are
        // tried.
        click(info, R.id.userInfoUI_headImg);
        assertEquals(ImagePagerActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(info, R.id.userInfoUI_certificationLayout);
        assertEquals(VerifiedActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(info, R.id.userInfoUI_phoneLayout);
        assertEquals(PHONE, text(follow(MinePhoneActivity.class), R.id.minePhoneUI_phoneTx));
        assertEquals("男", text(info, R.id.userInfoUI_genderTx));
        click(info, R.id.userInfoUI_genderLayout);
        // Picking index 1 stores sex "2" on the server and shows the other gender, so the stored
        // value is one more than the picker index.
        pick(1);
        waitFor(() -> "2".equals(account().get("sex").getAsString()));
        assertEquals("女", text(info, R.id.userInfoUI_genderTx));
        click(info, R.id.userInfoUI_ageLayout);
        // The stored birthday is awaited in yyyy-MM-dd form, with month 3 and day 5 zero-padded.
        pick(1990, 3, 5);
        waitFor(() -> "1990-03-05".equals(account().get("birthday").getAsString()));

        click(info, R.id.userInfoUI_nameLayout);
        ChangeParamsActivity change = follow(ChangeParamsActivity.class);
        assertEquals("骑手小王", text(change, R.id.changeParamsUI_editName));
        // Clearing the field and committing must give the empty-nickname toast and keep the editor
        // open.
        click(change, R.id.changeParamsUI_cleanImg);
        click(change, R.id.changeParamsUI_commitButton);
        assertEquals("请输入昵称", lastToast());
        ((EditText) change.findViewById(R.id.changeParamsUI_editName)).setText("老王");
        click(change, R.id.changeParamsUI_commitButton);
        // The confirm dialog appears only after the server answers, hence the wait; its sure
        // button finishes the editor.
        waitFor(() -> dialog().isShowing() && "修改成功".equals(dialogText(R.id.confirmDialog_descText)));
        clickDialog(R.id.confirmDialog_sureButton);
        assertTrue(change.isFinishing());
        // Both the main screen and the profile must show the new nickname, so the change reaches
        // screens other than the editor.
        waitFor(() -> text(main, R.id.nick_name_tv).equals("老王"));
        waitFor(() -> text(info, R.id.userInfoUI_nameTx).equals("老王"));
        // The age text ends with the year suffix, derived from the birthday just saved.
        assertTrue(text(info, R.id.userInfoUI_ageTx).endsWith("岁"));
    }

    @Test
    public void bindsAndUnbindsWeChatSignInAndAlipayTakesTheSdkAnswer() {
        signIn();
        MapLocActivity main = meTab();
        click(main, R.id.top_info_ll);
        UserInfoActivity info = follow(UserInfoActivity.class);
        assertEquals("未绑定", text(info, R.id.userInfoUI_weChatTx));
        click(info, R.id.userInfoUI_weChatLayout);
        waitFor(() -> text(info, R.id.userInfoUI_weChatTx).equals("已绑定"));
        // Binding stores wechat_openid on the server account.
        assertTrue(account().has("wechat_openid"));
        click(info, R.id.userInfoUI_weChatLayout);
        assertEquals("您是否确定解绑微信授权登录", dialogText(R.id.confirmDialog_descText));
        clickDialog(R.id.confirmDialog_sureButton);
        // showedToast searches every toast shown, because a second toast follows the success one
        // and becomes the last.
        waitFor(() -> ShadowToast.showedToast("解绑成功"));
        assertEquals("取消绑定", lastToast());
        waitFor(() -> text(info, R.id.userInfoUI_weChatTx).equals("未绑定"));
        assertFalse(account().has("wechat_openid"));
        // Unbinding also drops the local WeChat authorization held by the share library, not only
        // the server field.
        assertFalse(JShareInterface.isAuthorize(Wechat.Name));

        click(info, R.id.userInfoUI_aliPayLayout);
        // The Alipay SDK answers with a failure here, so the failure toast shows and no
        // alipay_openid is stored.
        waitForToast("授权失败");
        assertFalse(account().has("alipay_openid"));
    }
}
