package com.evlador.user.me;

import android.app.Activity;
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
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evlador.user.AppTestCase;
import com.evlador.user.R;
import com.evlador.user.fragments.MeFragmentNew;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.ui.MapLocActivity;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import server.Server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the Me-tab, wallet and profile tests. */
abstract class MeTestCase extends AppTestCase {

    /** The seeded account as the stand-in holds it, live. */
    static JsonObject account() {
        for (JsonObject u : Server.table("users")) if (PHONE.equals(u.get("mobile").getAsString())) return u;
        throw new AssertionError("no seeded account");
    }

    /** Signed in with the profile stored, as the login screen leaves it. */
    static void signInWithProfile() {
        UserInfoEntity.getInstance().reset();
        signIn();
        UserInfoEntity.readUserNewInfo(null);
        waitFor(() -> UserInfoEntity.getInstance().read().getMobile() != null);
    }

    /** The main screen (past the guide) on its Me tab, loaded. */
    static MapLocActivity meTab() {
        MapLocActivity main = launch(MapLocActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.main_bottom_tab)).getChildAt(2).performClick();
        waitFor(() -> !text(main, R.id.balance_tv).isEmpty() && !text(main, R.id.nick_name_tv).isEmpty());
        while (nextStarted() != null) ;
        return main;
    }

    /** Hands a result back to the screen that asked for it with this intent, as the system does. */
    static void answer(Activity asker, Intent request, int resultCode, Intent data) {
        shadowOf(asker).receiveResult(request, resultCode, data);
        idle();
    }

    static MeFragmentNew me(MapLocActivity main) {
        return (MeFragmentNew) main.getSupportFragmentManager().getFragments().get(2);
    }

    /** The views of this class in the dialog on screen, in layout order. */
    static <T extends View> List<T> inDialog(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), type, found);
        return found;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, found);
    }

    /** Taps a row of the action sheet on screen. */
    static void chooseInSheet(int position) {
        ListView list = inDialog(ListView.class).get(0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Turns the picker on screen to these values and taps 确定. */
    static void pick(int... values) {
        List<NumberPicker> columns = inDialog(NumberPicker.class);
        for (int i = 0; i < values.length; i++) columns.get(i).setValue(values[i]);
        for (TextView t : inDialog(TextView.class)) if ("确定".contentEquals(t.getText())) t.performClick();
        idle();
    }

    /** Plays the camera the screen has just started: a small photo where the output Uri points, then RESULT_OK. */
    static void takePhoto(Activity screen) throws IOException {
        Intent capture = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        String path = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // under one of the FileProvider's roots (res/xml/file_paths.xml): the one where the app made the folder
        for (File root : new File[]{Environment.getExternalStorageDirectory(), screen.getExternalFilesDir(null)}) {
            File photo = new File(root, path.substring(path.indexOf('/', 1)));
            if (photo.getParentFile().isDirectory()) savePhoto(photo);
        }
        answer(screen, capture, Activity.RESULT_OK, null);
    }

    static File savePhoto(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A camera app on the device, so that screens find one for ACTION_IMAGE_CAPTURE. */
    static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

}
