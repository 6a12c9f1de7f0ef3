/*
 * Base for activities that host a Weex page. It owns one WXSDKInstance, created in onCreate after
 * the AppManager registration, and forwards every activity lifecycle step and activity result to
 * it. refreshWeexInstance rebuilds the instance and renders the page described by the intent's
 * "params" extra, either from a bundled asset or from a remote URL, then records the instance
 * under the page name in WeexManager. Subclasses receive the render callbacks as the
 * IWXRenderListener.
 */
package com.evlador.user.base;

import android.content.Intent;
import android.os.Bundle;

import com.evlador.user.weex.WeexManager;
import com.evlador.user.weex.model.WeexPageParams;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXFileUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 承载Weex页面的Activity基类：持有WXSDKInstance并把生命周期交给它
 */
public abstract class BaseWeexActivity extends BaseActivity implements IWXRenderListener {

    protected WXSDKInstance mWXSDKInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lifecycle forwarding in onStart and later methods, which all use
        // mWXSDKInstance without a null check.
        createWeexInstance();
        mWXSDKInstance.onActivityCreate();
    }

    /**
     * 销毁旧的实例，重新创建一个
     */
    protected void createWeexInstance() {
        if (mWXSDKInstance != null) {
            // The old instance is unhooked before it is destroyed, so none of its late render
            // callbacks reach this activity.
            mWXSDKInstance.registerRenderListener(null);
            mWXSDKInstance.destroy();
        }
        mWXSDKInstance = new WXSDKInstance(this);
        mWXSDKInstance.registerRenderListener(this);
    }

    /**
     * 重新渲染"params"描述的页面（出错后重试）
     */
    protected void refreshWeexInstance() {
        WeexPageParams params = (WeexPageParams) getIntent().getSerializableExtra("params");
        createWeexInstance();
        Map<String, Object> options = new HashMap<>();
        options.put("bundleUrl", params.getUrl());
        options.put("query", params.getQuery());
        // "local" means the URL names a file in the app's assets, whose text is rendered directly;
        // any other type makes Weex fetch the bundle from the URL.
        if (params.getType().equals("local")) {
            mWXSDKInstance.render(params.getName(), WXFileUtils.loadAsset(params.getUrl(), this), options, null, WXRenderStrategy.APPEND_ONCE);
        } else {
            mWXSDKInstance.renderByUrl(params.getName(), params.getUrl(), options, null, WXRenderStrategy.APPEND_ONCE);
        }
        // Recorded under the page name, so lookups through WeexManager reach the newly created
        // instance.
        WeexManager.getWeexManager().getPages().put(params.getName(), mWXSDKInstance);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWXSDKInstance.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWXSDKInstance.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWXSDKInstance.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWXSDKInstance.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWXSDKInstance.onActivityDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWXSDKInstance.onActivityResult(requestCode, resultCode, data);
    }
}
