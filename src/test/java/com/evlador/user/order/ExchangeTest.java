/*
 * Tests the exchange application screen and the exchange order screen. For the application, the
 * tests step through the reason and remark checks, add photos from the camera and the gallery, and
 * submit. The stored application is then read back from the server and compared with the form.
 * addPhoto stands in for the other app in each case: it writes a real JPEG where the screen will
 * read it, then feeds the activity result back. Other tests cover reasons that arrive after the
 * first tap, a gallery pick with no file behind it, and showing and cancelling an application made
 * directly at the server.
 */
package com.evlador.user.order;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.evlador.user.R;
import com.evlador.user.adapter.ImgSelectAdapter;
import com.evlador.user.ui.ExchangeActivity;
import com.evlador.user.ui.ExchangeOrderActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obdavex.library.witget.img.ImagePagerActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D6: applying for an exchange with a reason, a remark and photos; D7: the exchange order and its cancel. */
public class ExchangeTest extends OrderTestCase {

    /**
     * mkdirs comes first because the picture folders do not exist on a fresh test device. A 40x30
     * bitmap compressed at quality 90 gives the screen a file it can actually decode.
     */
    private static void writePhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the add cell, picks "拍照" (0) or "从相册选择" (1), and answers as the camera or the gallery does. */
    private static void addPhoto(ExchangeActivity exchange, int source) throws Exception {
        GridView grid = (GridView) exchange.findViewById(R.id.exchangeUI_gridView);
        // The add cell is always the grid's last cell, so with n photos the count is n+1 and the
        // add cell sits at index n. For example, two photos give a count of 3 and a tap at
        // position 2.
        int images = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, images, images);
        // The source dialog lists its choices in the order of the source argument, so the same
        // number picks the row.
        ListView sources = find(dialog().getWindow().getDecorView(), ListView.class);
        sources.performItemClick(null, source, source);
        idle();
        Intent asked = nextStarted();
        Intent answer = new Intent();
        if (source == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
            // A capture answers with an empty intent, so the photo must already be in the camera
            // file that the screen reads after the result arrives.
            writePhoto(new File(exchange.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "take_photo/default_image.jpg"));
        } else {
            assertEquals(Intent.ACTION_PICK, asked.getAction());
            // The index in the name gives each gallery pick its own file, so a second pick does
            // not overwrite the first.
            File picked = new File(exchange.getCacheDir(), "gallery" + images + ".jpg");
            writePhoto(picked);
            answer.setData(Uri.fromFile(picked));
        }
        shadowOf(exchange).receiveResult(asked, Activity.RESULT_OK, answer);
        // images + 2 counts the old photos, the new one and the add cell.
        waitFor(() -> grid.getAdapter().getCount() == images + 2);
    }

    @Test
    public void anExchangeIsAppliedForWithReasonRemarkAndPhotos() throws Exception {
        signIn();
        String id = leased();
        ExchangeActivity exchange = launch(ExchangeActivity.class, orderIntent(id));
        settle();
        // With nothing chosen, the commit stops at the first check, the missing reason.
        click(exchange, R.id.exchangeUI_commitButton);
        assertEquals("请选择换电原因", lastToast());

        click(exchange, R.id.exchangeUI_reasonLayout);
        // Row 1 of the reason dialog is the reason that the assertion below expects in the form.
        row((RecyclerView) dialog().findViewById(R.id.chooseDialog_recyclerView), 1).performClick();
        idle();
        assertEquals("电池无法充电", text(exchange, R.id.exchangeUI_reasonTx));
        click(exchange, R.id.exchangeUI_commitButton);
        assertEquals("请填写详细问题", lastToast());
        ((EditText) exchange.findViewById(R.id.exchangeUI_reasonDescEdit)).setText("充满后只能骑十公里");

        // a camera app to take the photo
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Without a resolver entry for the capture intent, the package manager reports no camera
        // app, and the camera choice has nothing to start.
        shadowOf(exchange.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // One camera photo and two gallery photos bring the grid to its limit of three.
        addPhoto(exchange, 0);
        addPhoto(exchange, 1);
        addPhoto(exchange, 1);
        GridView grid = (GridView) exchange.findViewById(R.id.exchangeUI_gridView);
        // With three photos, index 3 is the add cell. Tapping it again is refused with the limit
        // toast instead of opening the source dialog.
        grid.performItemClick(null, 3, 3);
        assertEquals("最多三张图片!", lastToast());

        click(exchange, R.id.exchangeUI_commitButton);
        settle();
        assertEquals("换电申请已提交", dialogText(R.id.confirmDialog_descText));
        clickDialog(R.id.confirmDialog_sureButton);
        assertTrue(exchange.isFinishing());
        JsonObject held = request("GET", "api/lease/" + id + "/exchange").getAsJsonObject("data");
        assertEquals("电池无法充电", held.get("reason_text").getAsString());
        assertEquals("充满后只能骑十公里", held.get("remark").getAsString());
        // The stored image list must equal the adapter's list item for item, so every photo in the
        // grid was sent, in grid order.
        assertEquals(((ImgSelectAdapter) grid.getAdapter()).getDatas(), new Gson().fromJson(held.get("images"), List.class));
    }

    @Test
    public void reasonsThatLandAfterTheFirstTapAreListedTheNextTime() throws Exception {
        signIn();
        ExchangeActivity exchange = launch(ExchangeActivity.class, orderIntent(leased()));
        settle();
        // The loaded reasons are saved, then cleared to mimic a first tap that comes before the
        // fetch has answered. They are restored before the second tap, which must list them.
        Object reasons = field(exchange, "reasonList");
        set(exchange, "reasonList", null); // not landed yet
        click(exchange, R.id.exchangeUI_reasonLayout);
        clickDialog(R.id.chooseDialog_closeButton);
        set(exchange, "reasonList", reasons);
        click(exchange, R.id.exchangeUI_reasonLayout);
        row((RecyclerView) dialog().findViewById(R.id.chooseDialog_recyclerView), 1).performClick();
        idle();
        assertEquals("电池无法充电", text(exchange, R.id.exchangeUI_reasonTx));
    }

    @Test
    public void aGalleryPictureWithoutAFileIsNotUploaded() {
        signIn();
        ExchangeActivity exchange = launch(ExchangeActivity.class, orderIntent(leased()));
        settle();
        GridView grid = (GridView) exchange.findViewById(R.id.exchangeUI_gridView);
        // With no photos the add cell is index 0; source 1 is the gallery.
        grid.performItemClick(null, 0, 0);
        find(dialog().getWindow().getDecorView(), ListView.class).performItemClick(null, 1, 1);
        idle();
        // a picture of a cloud album: its content URI has no file behind it
        shadowOf(exchange).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.cloud/photos/1")));
        idle();
        assertEquals("获取图片失败!", lastToast());
        // A count of 1 is the add cell alone, so the failed pick added nothing.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void theExchangeOrderShowsTheApplicationAndCancelsIt() {
        signIn();
        String id = leased();
        String photo = "http://localhost:8090/files/crack.png";
        // The application is made straight at the server with reason 3 and one image, so the order
        // screen has something to show without going through the form.
        request("POST", "api/lease/" + id + "/exchange", "reason", "3", "remark", "外壳裂了", "images[0]", photo);
        ExchangeOrderActivity exchange = launch(ExchangeOrderActivity.class, orderIntent(id));
        settle();
        assertEquals("我的换租", text(exchange, R.id.exchangeOrderUI_titleTx));
        assertEquals("电池外壳破损", text(exchange, R.id.exchangeOrderUI_reasonTx));
        assertEquals("外壳裂了", text(exchange, R.id.exchangeOrderUI_reasonDescTx));
        // leased() with no codes leases four batteries, hence the count of 4.
        assertEquals("4只", text(exchange, R.id.exchangeOrderUI_countTx));
        assertEquals(View.GONE, exchange.findViewById(R.id.exchangeOrderUI_commitPayBtn).getVisibility());

        GridView photos = (GridView) exchange.findViewById(R.id.exchangeOrderUI_gridView);
        photos.performItemClick(null, 0, 0);
        Intent viewer = nextStarted();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the image URLs as a serializable ArrayList, here holding only the
        // one photo.
        assertEquals(new ArrayList<>(Collections.singletonList(photo)), viewer.getSerializableExtra("image_urls"));

        click(exchange, R.id.exchangeOrderUI_cancelOrderBtn);
        assertEquals("是否确定取消换租！", dialogText(R.id.confirmDialog_descText));
        clickDialog(R.id.confirmDialog_sureButton);
        settle();
        assertEquals("换电申请已取消", dialogText(R.id.confirmDialog_descText));
        // After the cancel, the server holds the application with status 3.
        assertEquals("3", request("GET", "api/lease/" + id + "/exchange").getAsJsonObject("data").get("status").getAsString());
        // the screen reloaded behind the answer: nothing is left to cancel or scan
        assertEquals(View.GONE, exchange.findViewById(R.id.exchangeOrderUI_cancelOrderBtn).getVisibility());
        assertEquals(View.GONE, exchange.findViewById(R.id.exchangeOrderUI_scanBtn).getVisibility());
        // Confirming the cancel answer closes the screen.
        clickDialog(R.id.confirmDialog_sureButton);
        assertTrue(exchange.isFinishing());
    }
}
