/*
 * Serializable holder for the parameters of opening a Weex page, so it can be put into an Intent
 * as an extra. Getters and setters store values without checks.
 */
package com.evlador.user.weex.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * 打开一个Weex页面的参数（Intent的"params"，或JS传来的JSON）
 */
public class WeexPageParams implements Serializable {

    private String name;
    private String url;
    private String title;
    /**
     * "0"不显示标题栏，其他显示（默认"1"）
     */
    private String bar = "1";
    /**
     * "local"时url为assets中的路径，其他按url加载（默认"remote"）
     */
    private String type = "remote";
    /**
     * A fastjson JSONObject, which is itself Serializable, so the query survives serialization
     * along with the other fields.
     */
    private JSONObject query;
    private boolean preLoad;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBar() {
        return bar;
    }

    /**
     * Passing null replaces the "1" default; the defaults for bar and type apply only while their
     * setters are never called.
     */
    public void setBar(String bar) {
        this.bar = bar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getQuery() {
        return query;
    }

    public void setQuery(JSONObject query) {
        this.query = query;
    }

    public boolean isPreLoad() {
        return preLoad;
    }

    public void setPreLoad(boolean preLoad) {
        this.preLoad = preLoad;
    }
}
