/*
 * Base for fragments that host a Weex page. It creates one WXSDKInstance in onCreate, bound to the
 * host activity with the fragment as render listener, and forwards each fragment lifecycle step
 * and activity result to it. Subclasses reach the instance through getWXSDKInstance.
 */
package com.evlador.user.fragments;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;

/**
 * 承载Weex页面的Fragment基类：持有WXSDKInstance并把生命周期交给它
 */
public abstract class BaseWeexFragment extends LazyFragment implements IWXRenderListener {

    private WXSDKInstance mWXSDKInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is attached by the time onCreate runs, so the instance is bound to the
        // hosting activity; unlike the activity base, this instance is never replaced.
        mWXSDKInstance = new WXSDKInstance(getActivity());
        mWXSDKInstance.registerRenderListener(this);
        mWXSDKInstance.onActivityCreate();
    }

    /**
     * Null until onCreate has run.
     */
    protected WXSDKInstance getWXSDKInstance() {
        return mWXSDKInstance;
    }

    @Override
    public void onStart() {
        super.onStart();
        mWXSDKInstance.onActivityStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mWXSDKInstance.onActivityResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mWXSDKInstance.onActivityPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWXSDKInstance.onActivityStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWXSDKInstance.onActivityDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWXSDKInstance.onActivityResult(requestCode, resultCode, data);
    }
}
