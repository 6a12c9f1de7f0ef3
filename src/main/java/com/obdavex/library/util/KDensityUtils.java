/*
 * Reads the screen width, height and density from the context's DisplayMetrics.
 */
package com.obdavex.library.util;

import android.content.Context;

/**
 * Screen size and dp conversion, in pixels.
 */
public class KDensityUtils {

    public static float getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
