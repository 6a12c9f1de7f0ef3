/* Stand-in for the Weex SDK (not served by any registry), written from this app's calls: no JS runs. */
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    /** No layout engine here: DOM messages (e.g. a component's new height) are taken and dropped. */
    private final Handler domManager = new Handler(Looper.getMainLooper());

    public static WXSDKManager getInstance() {
        return instance;
    }

    public Handler getWXDomManager() {
        return domManager;
    }
}
