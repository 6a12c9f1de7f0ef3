/*
 * Stateless helpers for money and date text. Amounts go through BigDecimal, so "12.5" and "12.50"
 * are treated by value.
 */
package com.evlador.user.utils;

import android.content.Context;

import com.obdavex.library.util.KSystemUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 输入和显示格式的工具
 */
public class InputFormatUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 金额为空或为零（如"0"、"0.00"）
     */
    public static boolean isPriceEmpty(String price) {
        if (isEmpty(price)) {
            return true;
        }
        try {
            // Text that is not a number counts as not empty, so "abc" gives false, while "0.00"
            // and "-0" give true.
            return new BigDecimal(price).signum() == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 金额保留两位小数，如"12.5"为"12.50"；不是数字时原样返回
     */
    public static String getPrice(String price) {
        try {
            // Rounds HALF_UP, so "12.345" gives "12.35". A null price throws inside the try and
            // comes back as null.
            return new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return price;
        }
    }

    /**
     * 服务端时间（yyyy-MM-dd HH:mm:ss）的日期部分
     */
    public static String getDate(String date) {
        return isEmpty(date) ? "" : date.split(" ")[0];
    }

    public static String getVersionName(Context context) {
        return KSystemUtil.getVersionName(context);
    }
}
