package com.obdavex.library.util;

import android.util.Log;

/**
 * Log helpers; the one-argument forms log under the tag "KLoger".
 */
public class KLoger {
    private static final String TAG = "KLoger";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
