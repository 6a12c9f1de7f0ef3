/*
 * Lazily made single holder for one Activity, kept only through a weak reference, so holding it
 * never keeps the Activity alive.
 */
package com.evlador.user.keeping.utils;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 持有1像素保活页面（弱引用）
 */
public class ScreenManager {

    private static ScreenManager instance;
    private WeakReference<Activity> mActivityRef;

    private ScreenManager() {
    }

    public static ScreenManager getScreenManagerInstance(Context context) {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void setSingleActivity(Activity activity) {
        // Each call replaces the previous reference.
        mActivityRef = new WeakReference<>(activity);
    }
}
