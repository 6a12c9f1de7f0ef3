/*
 * Covers the real-name verification screen: filling its form from the ID card scan and two
 * uploaded card photos, the checks it makes before submitting, the refusal of a gallery item with
 * no file path, and the panels it shows for the server's is_auth value. Before each test the
 * camera and storage permissions are granted and the camera is installed. is_auth "0" is
 * unverified and shows the form, "2" shows the pending panel, and "1" shows the finished panel.
 * The uploadFront helper takes the card front by camera and waits until it shows, and two tests
 * share it.
 */
package com.evlador.user.me;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.evlador.user.R;
import com.evlador.user.ui.MapLocActivity;
import com.evlador.user.ui.VerifiedActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F4: real-name verification, its form's checks and its three states. */
public class VerifiedTest extends MeTestCase {

    @Before
    public void userAgreed() {
        // Granted on the application before any screen starts, so each test's activities find them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installCamera();
    }

    @Test
    public void verifiesWithTheScanAndBothSidesOfTheCard() throws Exception {
        signIn();
        MapLocActivity main = meTab();
        click(main, R.id.auth_tv);
        VerifiedActivity verified = follow(VerifiedActivity.class);
        // An unverified user sees the new-verification form, not the pending or finished panel.
        assertEquals(View.VISIBLE, verified.findViewById(R.id.verifiedUI_newLayout).getVisibility());
        click(verified, R.id.scan_id_card_iv);
        CameraActivity camera = follow(CameraActivity.class);
        // The scanner's own result code and intent go back to the verification screen unchanged.
        answer(verified, camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // the OCR stand-in reads no words: the form stays as it was
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        assertEquals("", text(verified, R.id.verifiedNewUI_nameEdit));

        uploadFront(verified);
        // The bottom layout is the back of the card; here it comes from the gallery as a file URI,
        // unlike the front, which comes from the camera.
        click(verified, R.id.verifiedNewUI_cardBottomLayout);
        chooseInSheet(1);
        File back = savePhoto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "back.jpg"));
        answer(verified, nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(back)));
        waitFor(() -> verified.findViewById(R.id.verifiedNewUI_cardBottomImg_close).getVisibility() == View.VISIBLE);
        ((EditText) verified.findViewById(R.id.verifiedNewUI_nameEdit)).setText("王小明");
        ((EditText) verified.findViewById(R.id.verifiedNewUI_cardNumberEdit)).setText("330102199205010011");
        // With both names filled and both sides shown, commit passes every check and reaches the
        // server.
        click(verified, R.id.verifiedNewUI_commitButton);
        waitFor(() -> "认证成功".equals(dialogText(R.id.confirmDialog_descText)));
        clickDialog(R.id.confirmDialog_sureButton);
        // Confirming the success dialog finishes the screen; the server now holds the name and the
        // back image path under idcard_images.
        assertTrue(verified.isFinishing());
        assertEquals("王小明", account().get("auth_name").getAsString());
        assertTrue(account().getAsJsonObject("idcard_images").get("back").getAsString().contains("/files/"));
        // The main screen's label follows the new state once the screen is closed.
        waitFor(() -> text(main, R.id.auth_tv).equals("已认证"));
    }

    @Test
    public void formAsksForTheNameTheNumberAndBothSides() throws Exception {
        signInWithProfile();
        VerifiedActivity verified = launch(VerifiedActivity.class, null);
        String[] toasts = {"请输入您的真实姓名", "请输入您的身份证号码", "请上传您的身份证的正反面"};
        // Each pass fills one more field before committing, so the toasts come in the screen's
        // check order: at i = 0 nothing is filled, at i = 1 only the name, at i = 2 the name and
        // the number, and toasts[i] is expected.
        for (int i = 0; i < 3; i++) {
            if (i == 1) ((EditText) verified.findViewById(R.id.verifiedNewUI_nameEdit)).setText("王小明");
            if (i == 2) ((EditText) verified.findViewById(R.id.verifiedNewUI_cardNumberEdit)).setText("330102199205010011");
            click(verified, R.id.verifiedNewUI_commitButton);
            assertEquals(toasts[i], lastToast());
        }
        uploadFront(verified);
        click(verified, R.id.verifiedNewUI_commitButton);
        // One uploaded side is not enough; both must be present.
        assertEquals(toasts[2], lastToast());
        // Closing the front image removes it, bringing back the placeholder message and hiding the
        // image.
        click(verified, R.id.verifiedNewUI_cardTopImg_close);
        assertEquals(View.VISIBLE, verified.findViewById(R.id.verifiedNewUI_cardTopMsg).getVisibility());
        assertEquals(View.GONE, verified.findViewById(R.id.verifiedNewUI_cardTopImg).getVisibility());
        // None of the failed commits changed the server, which still holds is_auth "0".
        assertEquals("0", account().get("is_auth").getAsString());
    }

    @Test
    public void galleryImageWithoutAFilePathIsRefusedWithAMessage() {
        signInWithProfile();
        VerifiedActivity verified = launch(VerifiedActivity.class, null);
        click(verified, R.id.verifiedNewUI_cardTopLayout);
        chooseInSheet(1);
        // A content URI instead of a file URI is answered; the screen shows the failure toast and
        // keeps the placeholder.
        answer(verified, nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals("获取图片失败!", lastToast());
        assertEquals(View.VISIBLE, verified.findViewById(R.id.verifiedNewUI_cardTopMsg).getVisibility());
    }

    @Test
    public void panelFollowsTheStateTheServerHolds() {
        // The state is set on the server before sign-in, so the screen reads "2" and shows the
        // pending panel.
        account().addProperty("is_auth", "2");
        signInWithProfile();
        VerifiedActivity pending = launch(VerifiedActivity.class, null);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.verifiedUI_loadingLayout).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.verifiedUI_newLayout).getVisibility());
        assertEquals("实名认证正在审核中", text(pending, R.id.verifiedLoadingUI_msgTx));

        account().addProperty("is_auth", "1");
        account().addProperty("auth_name", "王小明");
        account().addProperty("auth_idcard", "330102199205010011");
        // Signing in again after the account changes makes the next screen read is_auth "1" with
        // its name and number.
        signInWithProfile();
        VerifiedActivity done = launch(VerifiedActivity.class, null);
        assertEquals(View.VISIBLE, done.findViewById(R.id.verifiedUI_endLayout).getVisibility());
        assertEquals("王小明", text(done, R.id.verifiedEndUI_nameTx));
        assertEquals("330102199205010011", text(done, R.id.verifiedEndUI_cardNumberTx));
        // The retry button swaps the finished panel back for the form.
        click(done, R.id.retry_verified_tv);
        assertEquals(View.VISIBLE, done.findViewById(R.id.verifiedUI_newLayout).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.verifiedUI_endLayout).getVisibility());
    }

    /** The front side by the camera, uploaded. */
    private static void uploadFront(VerifiedActivity verified) throws Exception {
        click(verified, R.id.verifiedNewUI_cardTopLayout);
        chooseInSheet(0);
        takePhoto(verified);
        waitFor(() -> verified.findViewById(R.id.verifiedNewUI_cardTopImg_close).getVisibility() == View.VISIBLE);
    }
}
