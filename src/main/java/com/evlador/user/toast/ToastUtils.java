package com.evlador.user.toast;

import android.content.Context;

/**
 *
 * Toast的展示工具类
 */

public class ToastUtils {


    /**
     * 展示Toast
     */
    public static void showToast(Context context, String msg) {
        // Every toast goes through MToast with the same duration value 1.
        MToast.makeText(context, msg, 1).show();
    }


}
