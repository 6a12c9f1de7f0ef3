/*
 * Shows and hides a cancellable, labelled spinner HUD for a Weex page.
 */
package com.evlador.user.weex.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.evlador.user.view.loading.KProgressHUD;

public class CustomMap extends WXModule {
    private KProgressHUD pd;

    @JSMethod
    public void show(String text) {
        // Each show creates a new HUD and replaces pd, so close dismisses only the latest one.
        pd = KProgressHUD.create(this.mWXSDKInstance.getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(text)
                .setCancellable(true);
        pd.show();
    }

    @JSMethod
    public void close() {
        // Calling close before any show does nothing.
        if (pd != null)
            pd.dismiss();
    }
}
