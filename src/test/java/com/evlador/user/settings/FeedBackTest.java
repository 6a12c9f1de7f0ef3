/*
 * Drives the feedback screen: picking a gallery image through its action sheet, the image upload,
 * removing the image, and submitting text. Each test then reads the feedback table on the server.
 * Before each test the user signs in and the camera and storage permissions are granted, so the
 * picker flow is not interrupted by permission prompts. The file-based pickFromGallery writes a
 * real picture to the cache directory. The URI-based overload opens the sheet, chooses the gallery
 * row, checks that a pick intent was started, and answers it with the URI.
 */
package com.evlador.user.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.ui.FeedBackActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I2: feedback with one optional image. */
public class FeedBackTest extends AppTestCase {

    @Before
    public void userAgreed() {
        signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Taps the image cell, picks "从相册选择" in the sheet, and answers with this picture as the gallery does. */
    private static void pickFromGallery(FeedBackActivity screen, String name) throws IOException {
        // The file name's extension is kept as given, but the bytes are always PNG, so "first.jpg"
        // holds PNG data too.
        File picture = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the quality argument of 90 has no effect. A 40 by 30 bitmap is
            // enough to make a valid image file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        pickFromGallery(screen, Uri.fromFile(picture));
    }

    private static void pickFromGallery(FeedBackActivity screen, Uri picture) {
        click(screen, R.id.feed_back_iv);
        // The sheet is the most recent dialog; its list is found by walking the dialog's view
        // tree.
        ListView sheet = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Position 1 is the sheet's second row, which is the gallery choice.
        sheet.performItemClick(sheet.getAdapter().getView(1, null, sheet), 1, 1);
        idle();
        Intent asked = nextStarted();
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        // Returns the picture the way a gallery app does: RESULT_OK with the URI as the intent
        // data.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    /**
     * Depth-first: returns the first ListView in child order, descending into nested groups, and
     * null when the tree has none.
     */
    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ListView) return (ListView) v;
            if (v instanceof ViewGroup && find((ViewGroup) v) != null) return find((ViewGroup) v);
        }
        return null;
    }

    private static void type(Activity screen, String content) {
        ((EditText) screen.findViewById(R.id.feed_back_content_et)).setText(content);
    }

    @Test
    public void feedbackIsSentWithTheLastUploadedImageAndTheScreenCloses() throws IOException {
        FeedBackActivity screen = launch(FeedBackActivity.class, null);
        View delete = screen.findViewById(R.id.ic_delete_iv);
        pickFromGallery(screen, "first.jpg");
        // The delete icon appears only once the first upload has finished, so waiting for it keeps
        // the two uploads from overlapping.
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        pickFromGallery(screen, "second.png");  // uploaded as it is, under its progress dialog
        // The second upload is finished when its progress dialog is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        type(screen, "扫码后没有反应");
        click(screen, R.id.commit_suggestion_tv);
        waitForToast("感谢您的反馈");
        assertTrue(screen.isFinishing());
        JsonObject sent = Server.table("feedback").get(0);
        assertEquals("意见反馈", sent.get("title").getAsString());
        assertEquals("扫码后没有反应", sent.get("content").getAsString());
        JsonArray images = sent.getAsJsonArray("images");
        assertEquals(1, images.size());
        // Only one image is sent, and its .png name shows that the second upload replaced the
        // first.
        assertTrue(images.get(0).getAsString().endsWith(".png"));
    }

    @Test
    public void aGalleryPictureWithoutAFileIsNotUploaded() {
        FeedBackActivity screen = launch(FeedBackActivity.class, null);
        // a picture of a cloud album: its content URI has no file behind it
        pickFromGallery(screen, Uri.parse("content://com.example.cloud/photos/1"));
        // The trailing space is part of the toast text as the app shows it.
        assertEquals("获取图片失败 ", lastToast());
        // The delete icon stays hidden because no image is held.
        assertEquals(View.GONE, screen.findViewById(R.id.ic_delete_iv).getVisibility());
    }

    @Test
    public void blankFeedbackIsRefusedAndARemovedImageIsNotSent() throws IOException {
        FeedBackActivity screen = launch(FeedBackActivity.class, null);
        View delete = screen.findViewById(R.id.ic_delete_iv);
        pickFromGallery(screen, "photo.jpg");
        waitFor(() -> delete.getVisibility() == View.VISIBLE);
        click(screen, R.id.ic_delete_iv);
        assertEquals(View.GONE, delete.getVisibility());

        // Whitespace alone counts as blank and is refused.
        type(screen, "   ");
        click(screen, R.id.commit_suggestion_tv);
        assertEquals("请输入反馈内容", lastToast());
        assertFalse(screen.isFinishing());
        type(screen, "电池续航短");
        click(screen, R.id.commit_suggestion_tv);
        waitForToast("感谢您的反馈");
        List<JsonObject> sent = Server.table("feedback");
        // Exactly one row shows that the refused attempt sent nothing.
        assertEquals(1, sent.size());
        // After the image is removed, the images array still carries one element, an empty string.
        assertEquals("", sent.get(0).getAsJsonArray("images").get(0).getAsString());
    }
}
