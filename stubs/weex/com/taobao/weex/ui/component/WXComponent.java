/* Stand-in for the Weex SDK (not served by any registry), written from this app's calls: no JS runs. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

/** A native view that a page places; WXSDKInstance.createComponent builds it and sets its props. */
public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObj;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        mInstance = instance;
        mDomObj = dom;
    }

    protected abstract T initComponentHostView(Context context);

    /** Builds the host view; each layout of it offers its size to measure, as a layout pass would. */
    public void createView() {
        mHost = initComponentHostView(getContext());
        mHost.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                measure(r - l, b - t);
            }
        });
        onCreate();
    }

    protected void onCreate() {
    }

    public void onActivityDestroy() {
    }

    protected MeasureOutput measure(int width, int height) {
        MeasureOutput out = new MeasureOutput();
        out.width = width;
        out.height = height;
        return out;
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public String getRef() {
        return mDomObj.getRef();
    }

    public static class MeasureOutput {
        public int width;
        public int height;
    }
}
