/*
 * Thin wrappers that open the named private SharedPreferences file on each call and read or write
 * one string or boolean. Writes use apply, so the in-memory value changes at once while the disk
 * write happens asynchronously.
 */
package com.obdavex.library.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the private SharedPreferences file fileName, under key.
 */
public class KSharedPUtil {

    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void write(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public static void write(Context context, String fileName, String key, boolean value) {
        prefs(context, fileName).edit().putBoolean(key, value).apply();
    }

    /** "" when nothing is stored. */
    public static String readString(Context context, String fileName, String key) {
        return readString(context, fileName, key, "");
    }

    /**
     * Reading a key that was stored with the other type makes SharedPreferences throw
     * ClassCastException instead of returning the default.
     */
    public static String readString(Context context, String fileName, String key, String defValue) {
        return prefs(context, fileName).getString(key, defValue);
    }

    public static boolean readBoolean(Context context, String fileName, String key, boolean defValue) {
        return prefs(context, fileName).getBoolean(key, defValue);
    }
}
