/* Stand-in for the Weex SDK (not served by any registry), written from this app's calls: no JS runs. */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page. Rendering shows an empty root view; global events are kept for reading; a page's calls
 * into modules are made through callModuleMethod, and its components through createComponent.
 */
public class WXSDKInstance {
    private static int sCount;
    private final Context mContext;
    private final String mInstanceId;
    private IWXRenderListener mRenderListener;
    private String mBundleUrl;
    private boolean mDestroyed;
    private final Map<String, WXModule> mModules = new HashMap<>();
    private final List<WXComponent> mComponents = new ArrayList<>();
    private final List<Map.Entry<String, Map<String, Object>>> mGlobalEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(++sCount);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void setBundleUrl(String url) {
        mBundleUrl = url;
    }

    /** The template is not run; the bundle url is the "bundleUrl" option. */
    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        if (options != null && options.containsKey("bundleUrl")) {
            mBundleUrl = (String) options.get("bundleUrl");
        }
        showEmptyPage();
    }

    /** The bundle is not fetched. */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        mBundleUrl = url;
        showEmptyPage();
    }

    /** On the main looper: the listener gets an empty root view, then success. */
    private void showEmptyPage() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IWXRenderListener listener = mRenderListener;
                if (mDestroyed || listener == null) {
                    return;
                }
                FrameLayout root = new FrameLayout(mContext);
                listener.onViewCreated(WXSDKInstance.this, root);
                listener.onRenderSuccess(WXSDKInstance.this, root.getWidth(), root.getHeight());
            }
        });
    }

    /** No JS listens: each event is kept, in order, as (name, params). */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        mGlobalEvents.add(new AbstractMap.SimpleEntry<>(eventName, params));
    }

    public List<Map.Entry<String, Map<String, Object>>> getGlobalEvents() {
        return mGlobalEvents;
    }

    /**
     * Calls the @JSMethod methodName of the registered module moduleName as a page would, on the
     * module object this instance made for it (one per instance). Arguments that don't fit their
     * parameter are converted as JSON (a JSON string or a Map to a JSONObject, a number to a float...);
     * missing trailing ones are null. Returns the method's result.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        WXModule module = mModules.get(moduleName);
        if (module == null) {
            Class<? extends WXModule> moduleClass = WXSDKEngine.modules.get(moduleName);
            if (moduleClass == null) {
                throw new IllegalArgumentException("module not registered: " + moduleName);
            }
            try {
                module = moduleClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
        }
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(methodName) && m.isAnnotationPresent(JSMethod.class)) {
                return call(module, m, args);
            }
        }
        throw new IllegalArgumentException("no @JSMethod " + methodName + " in " + moduleName);
    }

    /**
     * Makes the registered component type as a page node would: builds its host view, then hands
     * each of props to the @WXComponentProp setter of that name.
     */
    public WXComponent createComponent(String type, Map<String, Object> props) {
        Class<? extends WXComponent> componentClass = WXSDKEngine.components.get(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("component not registered: " + type);
        }
        WXComponent component;
        try {
            component = componentClass.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                    .newInstance(this, new WXDomObject(type + mComponents.size()), null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        component.createView();
        mComponents.add(component);
        for (Map.Entry<String, Object> prop : props.entrySet()) {
            for (Method m : componentClass.getMethods()) {
                WXComponentProp annotation = m.getAnnotation(WXComponentProp.class);
                if (annotation != null && annotation.name().equals(prop.getKey())) {
                    call(component, m, new Object[]{prop.getValue()});
                }
            }
        }
        return component;
    }

    private static Object call(Object target, Method m, Object[] args) {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length && i < args.length; i++) {
            Object a = args[i];
            values[i] = a == null || types[i].isInstance(a) ? a
                    : JSON.parseObject(a instanceof String ? (String) a : JSON.toJSONString(a), types[i]);
        }
        try {
            return m.invoke(target, values);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    // No module or component here listens to these.
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : mModules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : mModules.values()) {
            module.onActivityDestroy();
        }
        for (WXComponent component : mComponents) {
            component.onActivityDestroy();
        }
        destroy();
    }

    public void destroy() {
        mDestroyed = true;
        mModules.clear();
        mComponents.clear();
    }
}
