/*
 * Process-wide registry that maps page names to DefinedItem entries and URLs to WXSDKInstance
 * objects. getWeexManager creates the single instance on first use. initialize must be called
 * before getItem can find any name. Pages is filled only through the live map that getPages
 * returns.
 */
package com.evlador.user.weex;

import com.taobao.weex.WXSDKInstance;
import com.evlador.user.ui.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class WeexManager {

    public static final String BARTYPE = "1";
    public static final String NOTBARTYPE = "0";
    public static final String ANIMATETYPE = "1";


    /**
     * instance
     */
    private static WeexManager instance;

    private Map<String, DefinedItem> defined = new HashMap<>();

    private Map<String, WXSDKInstance> Pages = new HashMap<>();

    /**
     * getPages
     *
     * @return Pages
     */
    public Map<String, WXSDKInstance> getPages() {
        return Pages;
    }

    /**
     * WeexManager
     */
    private WeexManager() {
    }

    /**
     * getWeexManager
     *
     * @return WeexManager
     */
    public static WeexManager getWeexManager() {
        // Created on the first call, after which every call returns the same object.
        if (instance == null) {
            instance = new WeexManager();
        }
        return instance;
    }

    /**
     * initialize
     */
    public void initialize() {
        // 映射pageName
        defined.put("activity1", new DefinedItem("native", LoginActivity.class, null));
        // Both names map to the same native class. A second call to initialize just overwrites the
        // same two keys.
        defined.put("activity2", new DefinedItem("native", LoginActivity.class, null));
    }

    /**
     * getItem
     *
     * @param pageName pageName
     * @return DefinedItem
     */
    public DefinedItem getItem(String pageName) {
        return defined.get(pageName);
    }

    /**
     * getWeexEntity
     *
     * @param url url
     * @return WXSDKInstance
     */
    public WXSDKInstance getWeexEntity(String url) {
        // Returns null for any URL that was never put into Pages.
        return Pages.get(url);
    }
}
