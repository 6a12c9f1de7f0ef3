/*
 * Checks four page modules through hosted pages: global events routed by page name, the loading
 * HUD shown by two modules, the user module's sign-in, location and call answers, and the file
 * module's reads and base64 uploads. Methods that return at once are checked through
 * callModuleMethod's return value. Those that answer later are checked through Answers and
 * waitFor. Files and preferences are written first, so each read has a known source.
 */
package com.evlador.user.weex;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evlador.user.model.DeviceInfo;
import com.evlador.user.utils.ScreenUtils;
import com.obdavex.library.util.KSharedPUtil;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The modules a page calls for events, loading, the user and files. */
public class PageModulesTest extends WeexTestCase {

    @Test
    public void globalEventsGoToThePageNamedOrToEveryPage() {
        host("batteryList");
        host("merchantStock");
        WXSDKInstance list = page("batteryList"), stock = page("merchantStock");
        // Only the page named by the first argument gets the event. The data object becomes the
        // event value, and the sender receives nothing.
        list.callModuleMethod("customEvent", "fireGlobalEvent", "merchantStock", "{\"name\":\"refresh\",\"data\":{\"id\":\"3\"}}");
        assertEquals(asList("refresh"), events(stock));
        assertEquals(Collections.singletonMap("id", "3"), stock.getGlobalEvents().get(0).getValue());
        assertTrue(events(list).isEmpty());
        // An unknown name reaches no page, while "all" reaches every hosted page, the sender
        // included. An event without data carries a null value.
        list.callModuleMethod("customEvent", "fireGlobalEvent", "nobody", "{\"name\":\"lost\"}");
        list.callModuleMethod("customEvent", "fireGlobalEvent", "all", "{\"name\":\"login\"}");
        assertEquals(asList("login"), events(list));
        assertEquals(asList("refresh", "login"), events(stock));
        assertNull(stock.getGlobalEvents().get(1).getValue());
        // These two calls have nothing to assert beyond running without an exception.
        list.callModuleMethod("customEvent", "refreshComplete");
        list.callModuleMethod("customEvent", "log", "rendered");
    }

    @Test
    public void loadingAndMapModulesShowAndCloseAHud() {
        host("lease");
        // Both modules use the same HUD layout: the message is the second child of the first view
        // under the content frame, and close dismisses that same dialog.
        for (String module : new String[]{"customLoading", "customMap"}) {
            page("lease").callModuleMethod(module, "show", "加载中");
            Dialog hud = ShadowDialog.getLatestDialog();
            assertTrue(hud.isShowing());
            ViewGroup box = (ViewGroup) ((ViewGroup) hud.findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("加载中", ((TextView) box.getChildAt(1)).getText().toString());
            page("lease").callModuleMethod(module, "close");
            assertFalse(module, hud.isShowing());
        }
    }

    @Test
    public void userModuleAnswersWhoIsSignedInWhereAndRefreshesTheUser() {
        host("mine");
        WXSDKInstance page = page("mine");
        // Before signIn, isLogin returns false and both the user and the token are null.
        assertEquals(false, page.callModuleMethod("userModule", "isLogin"));
        assertNull(page.callModuleMethod("userModule", "getUserInfo"));
        assertNull(page.callModuleMethod("userModule", "getToken"));

        // updateUser answers later with the signed-in user. Afterwards the synchronous getters
        // agree with the object it answered.
        signIn();
        Answers updated = new Answers();
        page.callModuleMethod("userModule", "updateUser", updated);
        waitFor(() -> !updated.got.isEmpty());
        JSONObject user = (JSONObject) updated.last();
        assertEquals(PHONE, user.getString("mobile"));
        assertEquals(true, page.callModuleMethod("userModule", "isLogin"));
        assertEquals(user.getString("token"), page.callModuleMethod("userModule", "getToken"));
        assertEquals(PHONE, ((JSONObject) page.callModuleMethod("userModule", "getUserInfo")).getString("mobile"));

        // Province and city are read from the tagName_info preferences under the keys province and
        // tagName. getProvinceCity joins the two with no separator.
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "tagName_info", "province", "浙江省");
        KSharedPUtil.write(RuntimeEnvironment.getApplication(), "tagName_info", "tagName", "杭州市");
        assertEquals("浙江省", page.callModuleMethod("userModule", "getProvince"));
        assertEquals("杭州市", page.callModuleMethod("userModule", "getCity"));
        assertEquals("浙江省杭州市", page.callModuleMethod("userModule", "getProvinceCity"));
        // The title height is 48 dp converted to pixels.
        DeviceInfo info = (DeviceInfo) page.callModuleMethod("userModule", "getStatusBarHeight");
        assertEquals(ScreenUtils.dp2px(RuntimeEnvironment.getApplication(), 48f), info.getTitleHeight());

        // With CALL_PHONE granted, call dials directly: it uses ACTION_CALL with a tel: URI of the
        // number exactly as given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.callModuleMethod("userModule", "call", "0571-88888888");
        idle();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0571-88888888", dial.getDataString());
    }

    @Test
    public void fileModuleReadsFilesAndUploadsBase64() throws Exception {
        host("exchange");
        WXSDKInstance page = page("exchange");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File text = new File(dir, "note.txt");
        Files.write(text.toPath(), "电池".getBytes(StandardCharsets.UTF_8));
        File png = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Answers ok = new Answers(), err = new Answers();
        // read answers the UTF-8 text, and readByData answers the same bytes as base64, which
        // decode back to the same text.
        page.callModuleMethod("fileModule", "read", text.getPath(), ok, err);
        assertEquals("电池", ok.last());
        page.callModuleMethod("fileModule", "readByData", text.getPath(), ok, err);
        assertEquals("电池", new String(Base64.decode((String) ok.last(), Base64.DEFAULT), StandardCharsets.UTF_8));
        // A missing file fails both methods through err, each answering a map with a message
        // entry.
        page.callModuleMethod("fileModule", "read", new File(dir, "none").getPath(), ok, err);
        page.callModuleMethod("fileModule", "readByData", new File(dir, "none").getPath(), ok, err);
        assertEquals(2, err.got.size());
        assertEquals("文件不存在", ((Map<?, ?>) err.last()).get("message"));

        Answers image = new Answers();
        page.callModuleMethod("fileModule", "readImage", png.getPath(), image, err);
        waitFor(() -> !image.got.isEmpty());
        // JPEG data starts with the bytes FF D8, so a byte 1 of 0xD8 shows that readImage answers
        // the PNG re-encoded as JPEG.
        byte[] jpeg = Base64.decode((String) image.last(), Base64.DEFAULT);
        assertEquals(0xd8, jpeg[1] & 0xff);

        Answers url = new Answers(), fail = new Answers();
        // postBase64 uploads the encoded PNG and answers a URL ending in .png. An empty string
        // instead answers "error" through fail and shows a toast.
        page.callModuleMethod("fileModule", "postBase64", Base64.encodeToString(Files.readAllBytes(png.toPath()), Base64.DEFAULT), url, fail);
        waitFor(() -> !url.got.isEmpty());
        assertTrue((String) url.last(), ((String) url.last()).matches("http://localhost:8090/.*\\.png"));
        page.callModuleMethod("fileModule", "postBase64", "", url, fail);
        waitFor(() -> !fail.got.isEmpty());
        assertEquals("error", fail.last());
        assertEquals("请选择图片", lastToast());
    }

    @Test
    public void fileModuleAnswersAnErrorForAnImageItCannotRead() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a file that isn't there decodes to nothing, as on a phone
        host("exchange");
        Answers image = new Answers(), err = new Answers();
        page("exchange").callModuleMethod("fileModule", "readImage",
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg").getPath(), image, err);
        // The error arrives later, with the same message as for a missing text file, and image is
        // never answered.
        waitFor(() -> !err.got.isEmpty());
        assertEquals("文件不存在", ((Map<?, ?>) err.last()).get("message"));
        assertTrue(image.got.isEmpty());
    }
}
