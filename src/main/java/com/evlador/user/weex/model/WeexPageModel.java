/*
 * Holds one Weex page's id, URL, SDK instance and root View, both as public fields and through
 * matching getters and setters; it has no logic of its own.
 */
package com.evlador.user.weex.model;

import android.view.View;

import com.taobao.weex.WXSDKInstance;

import java.io.Serializable;

public class WeexPageModel implements Serializable{
    /**
     * The fields are public, so callers can read or write them without going through the accessors
     * below.
     */
    public  String id;
    public  View view;
    public WXSDKInstance instance;
    public String url;


    public void setId(String id) {
        this.id = id;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setInstance(WXSDKInstance instance) {
        this.instance = instance;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public View getView() {
        return view;
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public String getUrl() {
        return url;
    }
}
