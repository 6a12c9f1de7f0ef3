/*
 * Static helpers: number formatting, reading the install channel from manifest meta-data, screen
 * width, a one-month date check and a soft keyboard toggle.
 */
package com.evlador.user.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;

import com.obdavex.library.util.KDensityUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具
 */
public class CommonUtils {

    /**
     * 安装渠道：AndroidManifest中meta-data "CHANNEL"的值，没有时为默认渠道
     */
    private static final String DEFAULT_CHANNEL = "official";

    /**
     * 距离（km）保留两位小数
     */
    public static String convertNum(double value) {
        // "0.00" always prints two decimals, so 3.5 gives "3.50" and 0.004 gives "0.00".
        return new DecimalFormat("0.00").format(value);
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns any meta-data type into text, so a number written in the
            // manifest also comes back as a string.
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getWidth(Context context) {
        return (int) KDensityUtils.getScreenW(context);
    }

    /**
     * 日期（yyyy-MM-dd开头）是否在一个月以前
     */
    public static boolean isMonthBefore(String date) {
        try {
            // parse(String) reads only the leading date and ignores the rest, so full "yyyy-MM-dd
            // HH:mm:ss" text works. The date becomes midnight and is compared with this exact
            // moment one calendar month back. Null or unparsable input ends in the catch as false.
            Date time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            Calendar monthAgo = Calendar.getInstance();
            monthAgo.add(Calendar.MONTH, -1);
            return time.before(monthAgo.getTime());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 显示或隐藏软键盘
     */
    public static void showOrHide(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
