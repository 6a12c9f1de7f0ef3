/*
 * Exercises the dialog module through a hosted page: confirm and no-title dialogs, toasts, direct
 * and dialog-driven sharing, and picking a picture from the gallery or camera and uploading it.
 * Each test calls a module method, finds the dialog it opened, acts on that dialog's views, then
 * checks the values collected by Answers. find walks a dialog's view tree to reach a control.
 * picture writes a small real bitmap to the file a picker or camera result points at, so the
 * upload has an image to send.
 */
package com.evlador.user.weex;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.ui.WeexPageActivity;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CustomDialogModule: dialogs, sharing, picking and uploading a picture, toasts. */
public class DialogModuleTest extends WeexTestCase {

    /** The view in the tree that shows text, or of the type. */
    private static <T extends View> T find(View v, String text, Class<T> type) {
        // A view matches when text is null (type only) or when it is a TextView showing exactly
        // that text. The first match in depth-first order wins, so a later view with the same text
        // is never returned.
        if ((text == null || v instanceof TextView && text.equals(((TextView) v).getText().toString()))
                && type.isInstance(v)) return type.cast(v);
        // Recurses into each child in order and stops at the first hit; a leaf that does not match
        // yields null.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), text, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Creates any missing parent directories, then writes a 60×40 bitmap in the given format at
     * quality 90 and returns the same file.
     */
    private static File picture(File f, Bitmap.CompressFormat format) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        }
        return f;
    }

    @Test
    public void dialogsAnswerWhichButtonWasTapped() {
        host("lease");
        WXSDKInstance page = page("lease");
        Answers ok = new Answers();
        String[] buttons = {"sure", "cancel", "close"};
        // buttons and ids line up by index. Each pass opens a fresh confirm dialog and taps one
        // button, and that tap must close the dialog.
        int[] ids = {R.id.confirmDialog_sureButton, R.id.confirmDialog_cancelButton, R.id.confirmDialog_closeButton};
        for (int i = 0; i < 3; i++) {
            page.callModuleMethod("customDialogModule", "showConfirmDialog", 0, "提示", "确定要退租吗？", "取消", "确定", 1, ok, null);
            Dialog d = dialog();
            assertEquals("确定要退租吗？", ((TextView) d.findViewById(R.id.confirmDialog_descText)).getText().toString());
            d.findViewById(ids[i]).performClick();
            assertFalse(buttons[i], d.isShowing());
        }
        // Three taps give only two answers, so one of the three buttons closes the dialog without
        // answering.
        assertEquals(asList("confirm", "cancel"), ok.got);

        // In the no-title dialog the buttons are found by their text rather than by id. Each tap
        // closes the dialog and appends one answer, giving two more after the earlier pair.
        for (String button : new String[]{"确定", "取消"}) {
            page.callModuleMethod("customDialogModule", "showNoTitleDialog", "电池已归还", ok, null);
            Dialog d = dialog();
            find(d.getWindow().getDecorView(), button, TextView.class).performClick();
            assertFalse(d.isShowing());
        }
        assertEquals(asList("confirm", "cancel", "confirm", "cancel"), ok.got);

        // showToast takes no callbacks, so its text is read straight back from the last toast.
        page.callModuleMethod("customDialogModule", "showToast", "已复制", null, null);
        assertEquals("已复制", lastToast());
    }

    /**
     * JSON body without its opening brace, so a caller can prefix either a type field or a bare
     * brace.
     */
    private static final String SHARE = "\"title\":\"邀请有礼\",\"text\":\"换电\",\"url\":\"https://example.com/i\","
            + "\"imgUrl\":\"http://localhost:8090/files/invite.png\"}";

    @Test
    public void shareGoesToEachPlatformDirectlyOrFromTheShareDialog() {
        host("invite");
        WXSDKInstance page = page("invite");
        Answers shared = new Answers(), failed = new Answers();
        // Types 1 to 4 each share at once, with no dialog, and answer "success". idle() lets each
        // answer arrive before the next call.
        for (int type = 1; type <= 4; type++) {
            page.callModuleMethod("customDialogModule", "showShare", "{\"type\":" + type + "," + SHARE, shared, failed);
            idle();
        }
        assertEquals(asList("success", "success", "success", "success"), shared.got);
        // showShareDialog opens a chooser instead. Tapping the moments button shares, closes the
        // dialog and adds the fifth success, while failed stays empty.
        page.callModuleMethod("customDialogModule", "showShareDialog", "{" + SHARE, shared, failed);
        Dialog d = dialog();
        d.findViewById(R.id.shareDialog_wechatMomentsShare).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(5, shared.got.size());
        assertTrue(failed.got.isEmpty());
    }

    @Test
    public void pictureFromTheGalleryOrCameraIsUploadedAndItsUrlAnswered() throws Exception {
        // The camera option needs these permissions and an activity that handles
        // ACTION_IMAGE_CAPTURE, so a camera activity is registered with the package manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        WeexPageActivity a = host("exchange");
        Answers url = new Answers();
        // Item 1 is the gallery row and item 0 the camera row. The loop runs gallery first, so
        // after each pass 2 - item answers are expected: 1, then 2.
        for (int item = 1; item >= 0; item--) {
            page("exchange").callModuleMethod("customDialogModule", "showSelectImgDialog", "上传照片", url, null);
            idle();
            Dialog sheet = dialog();
            ListView list = find(sheet.getWindow().getDecorView(), null, ListView.class);
            list.performItemClick(null, item, item);
            Intent open = nextStarted();
            Intent result = new Intent();
            if (item == 1) {
                assertEquals(Intent.ACTION_PICK, open.getAction());
                result.setData(Uri.fromFile(picture(new File(a.getCacheDir(), "gallery.png"), Bitmap.CompressFormat.PNG)));
            } else { // the camera writes its photo where the app asked
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, open.getAction());
                picture(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo/default_image.jpg"),
                        Bitmap.CompressFormat.JPEG);
            }
            // Copied into a final local so the waitFor lambda can read it.
            final int answers = 2 - item;
            shadowOf(a).receiveResult(open, Activity.RESULT_OK, result);
            // The URL arrives later, so the test waits for the answer count to reach the expected
            // value.
            waitFor(() -> url.got.size() == answers);
        }
        // Each answered URL keeps its picture's extension: the gallery PNG first, then the camera
        // JPEG.
        assertTrue(url.got.toString(), ((String) url.got.get(0)).matches("http://localhost:8090/.*\\.png"));
        assertTrue(url.got.toString(), ((String) url.got.get(1)).matches("http://localhost:8090/.*\\.jpg"));
    }

    @Test
    public void aGalleryPictureWithoutAFilePathIsAnsweredAsAnError() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WeexPageActivity a = host("exchange");
        Answers url = new Answers();
        page("exchange").callModuleMethod("customDialogModule", "showSelectImgDialog", "上传照片", url, null);
        idle();
        find(dialog().getWindow().getDecorView(), null, ListView.class).performItemClick(null, 1, 1);
        Intent open = nextStarted();
        shadowOf(a).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/picked/7")));
        assertEquals(asList("error"), url.got);
    }
}
