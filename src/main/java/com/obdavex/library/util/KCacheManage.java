/*
 * Sums the sizes of all files under the internal and external cache dirs recursively and formats
 * the total. clearAllCache deletes everything inside both dirs while keeping the dirs themselves.
 */
package com.obdavex.library.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's cache folders (internal and external cache dir).
 */
public class KCacheManage {

    /**
     * e.g. "0KB", "12.50KB", "1.20MB".
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        // A missing external cache dir (null) adds 0.
        long size = folderSize(context.getCacheDir()) + folderSize(context.getExternalCacheDir());
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // Example: 1,572,864 bytes is 1536.0 KB, which becomes 1.50MB. GB is the last unit, so
        // larger totals stay in GB.
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        // Zero bytes prints "0KB" instead of "0.00KB"; Locale.US keeps a dot as the decimal
        // separator.
        return size == 0 ? "0KB" : String.format(Locale.US, "%.2f%s", value, units[i]);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static long folderSize(File file) {
        if (file == null) return 0;
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, which then contributes its own length.
        if (files == null) return file.length();
        long size = 0;
        for (File f : files) size += folderSize(f);
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Each subfolder is emptied first, because File.delete does not remove a non-empty
            // directory.
            deleteContents(f);
            f.delete();
        }
    }
}
