/*
 * Keep-alive screen. On creation it sizes its window to 300 by 300 at the top-left corner and
 * registers itself with ScreenManager. When destroyed, it asks SystemUtils whether any task of the
 * app's package is still running, and if none is, it starts the splash screen to bring the app
 * back.
 */
package com.evlador.user.keeping;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.evlador.user.common.Constant;
import com.evlador.user.keeping.utils.ScreenManager;
import com.evlador.user.keeping.utils.SystemUtils;
import com.evlador.user.utils.IntentHelper;

/**
 * Description:1像素保活Activity
 */
public class SinglePixelActivity extends AppCompatActivity {

    /**
     * Holds the activity itself for use in onDestroy.
     */
    private Context context = this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Constant.DEBUG) {
            Log.e(Constant.SERVICE_TAG, "启动1像素保活");
        }
        Window mWindow = getWindow();
        mWindow.setGravity(Gravity.LEFT | Gravity.TOP);
        WindowManager.LayoutParams attrParams = mWindow.getAttributes();
        attrParams.x = 0;
        attrParams.y = 0;
        attrParams.height = 300;
        attrParams.width = 300;
        mWindow.setAttributes(attrParams);
        ScreenManager.getScreenManagerInstance(this).setSingleActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (Constant.DEBUG) {
            Log.e(Constant.SERVICE_TAG, "Destroy1像素保活");
        }
        // The check runs before super.onDestroy; no running task for Constant.PACKAGE_NAME means
        // the app is treated as killed and restarted through the splash screen.
        if (!SystemUtils.isAPPALive(this, Constant.PACKAGE_NAME)) {
            IntentHelper.gotoSplash(context);
            Log.e(Constant.SERVICE_TAG, "SinglePixelActivity---->APP被Kill，重启");
        }
        super.onDestroy();
    }
}
