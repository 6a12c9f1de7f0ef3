/*
 * Wraps one system Toast. Instances come only from makeText, since the constructor is private, and
 * show() just displays the wrapped toast.
 */
package com.evlador.user.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * 对系统Toast的简单包装
 */
public class MToast {

    private final Toast toast;

    private MToast(Toast toast) {
        this.toast = toast;
    }

    public static MToast makeText(Context context, String text, int duration) {
        return new MToast(Toast.makeText(context, text, duration));
    }

    public void show() {
        toast.show();
    }
}
