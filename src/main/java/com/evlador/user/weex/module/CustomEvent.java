/*
 * Lets Weex pages send global events to page instances registered in WeexManager, and write debug
 * logs to the native logger. An event object carries a name and an optional data object. The data
 * is copied into a HashMap before fireGlobalEventCallback delivers it.
 */
package com.evlador.user.weex.module;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obdavex.library.util.KLoger;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.evlador.user.weex.WeexManager;

import java.util.HashMap;
import java.util.Map;

public class CustomEvent extends WXModule {

    /**
     * The type "all" sends the event to every registered page. Any other type is the key of one
     * page, and an unknown key only logs a message.
     */
    @JSMethod
    public void fireGlobalEvent(String type, JSONObject obj) {
        Log.e("TEST63","params:"+obj.toJSONString() );
        if ("all".equals(type)){
            for (String pageKey: WeexManager. getWeexManager().getPages().keySet()) {
                WXSDKInstance wxSDKInstance = WeexManager. getWeexManager().getPages().get(pageKey);
                wxSDKInstance.fireGlobalEventCallback(obj.getString("name"), toHashMap(obj.getJSONObject("data")));
            }
        }else{
            WXSDKInstance wxSDKInstance = WeexManager. getWeexManager().getWeexEntity(type);
            if(wxSDKInstance!=null){
                KLoger.d("----进行事件通知>>>"+obj.getString("name")+"  ---"+obj.getJSONObject("data")+"  ---"+wxSDKInstance.getBundleUrl());

                wxSDKInstance.fireGlobalEventCallback(obj.getString("name"), toHashMap(obj.getJSONObject("data")));
            }else{
                KLoger.d("----未获取到weex实例>>>");
            }
        }
    }

    @JSMethod
    public void refreshComplete(){
        final Activity context= (Activity) mWXSDKInstance.getContext();
    }

    /**
     * Copies the JSON entries into a new HashMap; a null object yields null rather than an empty
     * map.
     */
    private HashMap<String, Object> toHashMap(JSONObject jsonObj) {
        HashMap<String, Object> data = jsonObj == null ? null : new HashMap<String, Object>();
        if (jsonObj != null) {
            for (Map.Entry<String, Object> entry : jsonObj.entrySet()) {
                String key = String.valueOf(entry.getKey());
                Object value = entry.getValue();
                data.put(key, value);
            }
        }
        return data;
    }



    @JSMethod
    public void log(String str) {
        // Writes page debug text under the "weex_debug" tag.
        KLoger.e("weex_debug", str);
    }
}
