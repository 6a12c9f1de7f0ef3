/* Stand-in for the Weex SDK (not served by any registry), written from this app's calls: no JS runs. */
package com.taobao.weex;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

/** Keeps the registered modules and components by the names pages use; WXSDKInstance looks them up. */
public class WXSDKEngine {
    static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        modules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        components.put(type, componentClass);
        return true;
    }
}
