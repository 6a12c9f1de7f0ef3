/*
 * Drives the older user centre and the image-cropping screen under Robolectric, using the sign-in,
 * launch, click and wait helpers inherited from MeTestCase. Each test checks both what the screens
 * show and what the account on the test server holds afterwards. Most tests sign in before
 * launching a screen, because the screens read the signed-in user. The private crop helper starts
 * ClipImageActivity for request 601 from a given screen, rotates and commits the photo, then hands
 * the result back to that screen. One test swaps RxJava's I/O scheduler and error handler, which
 * are global, and restores both in a finally block.
 */
package com.evlador.user.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evlador.user.R;
import com.evlador.user.ui.ClipImageActivity;
import com.evlador.user.ui.OrderActivity;
import com.evlador.user.ui.SettingActivity;
import com.evlador.user.ui.UserCenterActivity;
import com.evlador.user.ui.UserInfoActivity;
import com.evlador.user.ui.VerifiedActivity;
import com.evlador.user.ui.WalletActivity;
import com.evlador.user.utils.IntentHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F6 the older user centre, F7 cropping an image for the profile and the verification. */
public class UserCenterTest extends MeTestCase {

    @Test
    public void userCentreShowsTheUserOpensItsEntriesAndShares() {
        signIn();
        UserCenterActivity centre = launch(UserCenterActivity.class, null);
        // The phone text is awaited because the centre fills it only once the user's data has
        // loaded; the other fields are read after it.
        waitFor(() -> text(centre, R.id.userCenterUI_phoneText).equals(PHONE));
        assertEquals("未认证", text(centre, R.id.userCenterUI_certifiedText));
        assertEquals("余额1000.00元", text(centre, R.id.userCenterUI_balanceText));
        // The two arrays are parallel: the i-th row must start the i-th screen, so reordering one
        // without the other breaks the loop.
        int[] ids = {R.id.userCenterUI_userInfoLayout, R.id.userCenterUI_walletLayout, R.id.userCenterUI_leaseLayout,
                R.id.userCenterUI_settingLayout};
        Class<?>[] screens = {UserInfoActivity.class, WalletActivity.class, OrderActivity.class, SettingActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(centre, ids[i]);
            // Each click is checked right after it, so a row that opens nothing or the wrong
            // screen fails at its own index.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        click(centre, R.id.userCenterUI_inviteLayout);
        clickDialog(R.id.shareDialog_wechatShare);
        assertEquals("分享成功", lastToast());

        // The balance changes on the server alone, so only the event posted under the tag
        // mRefreshUserCenter can make the centre reload it; the wait for 88.00 proves the screen
        // listens to that tag.
        account().addProperty("balance", "88.00");
        EventBus.getDefault().post("", "mRefreshUserCenter");
        waitFor(() -> text(centre, R.id.userCenterUI_balanceText).equals("余额88.00元"));
    }

    @Test
    public void userCentreLeftBeforeItsUserInfoArrivesHandlesNoAnswer() {
        signIn();
        // the request waits in its I/O queue until the user has left the screen
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new ArrayList<>();
        // what the screen's subscriber throws (Glide refuses a destroyed activity) is reported here
        RxJavaPlugins.getInstance().reset();
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                errors.add(e);
            }
        });
        // Both resets sit in finally, so a failing step cannot leave the test scheduler and the
        // error handler in place for later tests.
        try {
            RxJavaHooks.setOnIOScheduler(scheduler -> io);
            ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
            // The screen is torn down completely before the held I/O work runs, so the response
            // reaches an activity that is already destroyed.
            centre.pause().stop().destroy();
            // triggerActions runs the queued request now, and idle then lets its main-thread part
            // run.
            io.triggerActions();
            idle();
        } finally {
            RxJavaHooks.reset();
            RxJavaPlugins.getInstance().reset();
        }
        // Comparing with an empty list prints any caught errors when it fails.
        assertEquals(new ArrayList<Throwable>(), errors);
    }

    @Test
    public void cropThatCannotBeSavedSaysSoAndStopsTheSpinner() throws Exception {
        File photo = savePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg"));
        // the storage is not writable: a file takes the name of the folder for the cropped images
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "koodFile").createNewFile());
        ClipImageActivity clip = launch(ClipImageActivity.class, new Intent().putExtra("imagePath", photo.getPath()));
        click(clip, R.id.clipImageUI_commitButton);
        waitForToast("图片保存失败!");
        // The progress dialog is reached by reflection through the pd field and its inner mDialog;
        // after the failed save it must be closed, and the screen stays open rather than
        // finishing.
        assertFalse(((Dialog) field(field(clip, "pd"), "mDialog")).isShowing());
        assertFalse(clip.isFinishing());
    }

    @Test
    public void croppedImageGoesBackToTheProfileAndTheVerification() throws Exception {
        signInWithProfile();
        String before = account().get("avatar").getAsString();
        UserInfoActivity info = launch(UserInfoActivity.class, null);
        crop(info);
        waitForToast("修改成功");
        // The stored avatar must differ from the one read before the crop, which shows the cropped
        // file was uploaded and saved.
        assertTrue(!before.equals(account().get("avatar").getAsString()));

        VerifiedActivity verified = launch(VerifiedActivity.class, null);
        crop(verified);
        // On the verification screen the crop result fills the card front, shown by its close
        // button appearing.
        waitFor(() -> verified.findViewById(R.id.verifiedNewUI_cardTopImg_close).isShown());
    }

    /** A photo cropped (turned once) in ClipImageActivity, its path handed back to the screen as its request 601. */
    private static void crop(Activity screen) throws Exception {
        File photo = savePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg"));
        // Request 601 is answered below under the intent the crop screen was started with, so the
        // calling screen handles it as its own crop result.
        IntentHelper.gotoClipImageAct(screen, photo.getPath(), 601);
        ClipImageActivity clip = follow(ClipImageActivity.class);
        click(clip, R.id.clipImageUI_rotateButton);
        ImageView view = (ImageView) clip.findViewById(R.id.clipImageUI_imageView);
        // Waiting for the bitmap width to become 48 makes sure the turned image is in place before
        // commit; committing earlier would save the unturned one.
        waitFor(() -> ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 48);
        click(clip, R.id.clipImageUI_commitButton);
        waitFor(clip::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        // The crop screen's RESULT_OK and result intent are handed back to the calling screen,
        // which then uploads or shows the image.
        answer(screen, clip.getIntent(), Activity.RESULT_OK, shadowOf(clip).getResultIntent());
    }
}
