/*
 * Checks SerializableUtils, which keeps one Java-serialized object per file for the splash record.
 * getSerializableFile creates the folder path and an empty file, readObject returns null for that
 * empty file, and writeObject reports success as a boolean.
 */
package com.evlador.user.sp;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The splash record's store: one serialized object per file in the app's files folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SerializableUtilsTest {

    @Test
    public void storedObjectIsReadBackAndANewFileReadsAsNothing() throws Exception {
        String dir = RuntimeEnvironment.getApplication().getFilesDir() + "/alpha/splash_new";
        // Creates the nested folders and the file, as exists() then shows.
        File file = SerializableUtils.getSerializableFile(dir, "splash.srr");
        assertTrue(file.exists());
        // An empty file reads back as null rather than throwing.
        assertNull(SerializableUtils.readObject(file));

        ArrayList<String> record = new ArrayList<>();
        record.add("ad.png");
        // A round trip through the same path gives back an equal list.
        assertTrue(SerializableUtils.writeObject(record, file.getPath()));
        assertEquals(record, SerializableUtils.readObject(file));
    }

    @Test
    public void writingIntoAMissingFolderFails() {
        String path = RuntimeEnvironment.getApplication().getFilesDir() + "/missing/splash.srr";
        // Nothing creates the "missing" folder, so the write returns false instead of throwing.
        assertFalse(SerializableUtils.writeObject("x", path));
    }
}
