package com.evlador.user.toast;

import android.content.Context;
import android.widget.Toast;

/**
 *
 * Toast的展示工具类
 */

public class ToastUtils {


    /**
     * 展示Toast
     */
    public static void showToast(Context context, String msg) {
        // Every toast goes through MToast with the same duration, Toast.LENGTH_LONG.
        MToast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }


}
