/*
 * Pixel sizes for layout code: dp conversion and screen width are delegated to KDensityUtils, and
 * the status bar height is read from the system dimen resource.
 */
package com.evlador.user.utils;

import android.content.Context;

import com.obdavex.library.util.KDensityUtils;

/**
 * 屏幕尺寸工具（px）
 */
public class ScreenUtils {

    public static int dp2px(Context context, float dpValue) {
        return KDensityUtils.dp2px(context, dpValue);
    }

    public static int getScreenWidth(Context context) {
        return (int) KDensityUtils.getScreenW(context);
    }

    /**
     * 状态栏高度，取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, which leads to the 0 result.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
