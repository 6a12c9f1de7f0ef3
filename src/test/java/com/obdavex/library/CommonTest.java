/*
 * Checks Common's camera helpers on a Robolectric activity: recording hands the camera a content
 * Uri from the app's FileProvider that names the returned file, and capture returns null and
 * starts nothing when no storage folder can be made.
 */
package com.obdavex.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.evlador.user.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The library's camera helpers, on N and later (the tests run at SDK 35). */
public class CommonTest extends AppTestCase {

    @Test
    public void theCameraWritesThroughTheAppsFileProviderIntoTheFileReturned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri file = Common.recordVideo(activity, 7, "Back");
        // The camera intent must be the first activity this activity started for result, since
        // only the next queued one is read.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri given = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", given.getScheme());
        assertEquals("com.evlador.user.fileprovider", given.getAuthority());
        // The two Uris differ in form, so they are matched by file name alone.
        assertEquals(new File(file.getPath()).getName(), given.getLastPathSegment());
    }

    @Test
    public void withoutAStorageFolderNoCameraStarts() throws Exception {
        // the storage is a file, not a folder: no folder can be made in it
        ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(Common.captureImage(activity, 8, "Back"));
        // Null here means nothing was started for result, so the helper stopped before launching
        // the camera.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
