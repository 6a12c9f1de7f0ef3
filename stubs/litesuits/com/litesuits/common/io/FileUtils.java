/* Working replacement for LiteCommon's FileUtils (not served here), written from this app's calls:
   read and write a whole file as UTF-8 text, empty a directory. */
package com.litesuits.common.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class FileUtils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String readFileToString(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    /** Writes data as the whole file, creating its folder if needed. */
    public static void write(File file, CharSequence data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(String.valueOf(data).getBytes(UTF_8));
        } finally {
            out.close();
        }
    }

    /** Deletes everything inside directory, keeping the directory. */
    public static void cleanDirectory(File directory) throws IOException {
        File[] children = directory.listFiles();
        if (children == null) {
            throw new IOException("not a readable directory: " + directory);
        }
        for (File child : children) {
            if (child.isDirectory()) {
                cleanDirectory(child);
            }
            if (!child.delete()) {
                throw new IOException("cannot delete " + child);
            }
        }
    }
}
