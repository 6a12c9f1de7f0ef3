/*
 * Loads a remote Weex page into `frameLayout` the first time the fragment lazy-loads, and switches
 * between the rendered page and `exceptionLayout` based on Weex render callbacks. `lazyLoad` calls
 * `renderWeex`, which starts the render and records the instance in `WeexManager`'s page map under
 * the page name. The callbacks read both layout fields, so `initView` must have run before any
 * render result arrives.
 */
package com.evlador.user.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.evlador.user.R;
import com.evlador.user.weex.WeexManager;

import java.util.HashMap;
import java.util.Map;

public class MeFragment extends BaseWeexFragment {

    private FrameLayout frameLayout;

    private LinearLayout exceptionLayout;


    @Override
    protected void initView(Bundle savedInstanceState) {
        frameLayout = findViewById(R.id.frame_layout);
        exceptionLayout = findViewById(R.id.exceptionLayout);
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_me_layout;
    }

    @Override
    protected void lazyLoad() {
        renderWeex();
    }

    private void renderWeex() {
        // This name is both the render page name and the key in `WeexManager`'s page map, so any
        // lookup in that map must use the same string.
        String pageName = "zu_me";
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", "https://user-weex.example/app/personalCenter2.0/index.weex");
        getWXSDKInstance().renderByUrl(pageName, "https://user-weex.example/app/personalCenter2.0/index.weex", options, null, WXRenderStrategy.APPEND_ONCE);
        // The instance is stored right after the render starts, so it is in the map before any
        // callback has fired.
        WeexManager.getWeexManager().getPages().put(pageName, getWXSDKInstance());
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Clearing first means a repeated view-created callback replaces the old Weex view instead
        // of stacking a second one.
        frameLayout.removeAllViews();
        frameLayout.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        frameLayout.setVisibility(View.VISIBLE);
        exceptionLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        // On any render error the Weex view is hidden and the error layout shown; a later
        // `onRenderSuccess` reverses this.
        frameLayout.setVisibility(View.GONE);
        exceptionLayout.setVisibility(View.VISIBLE);
    }


}
