package com.evlador.user.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Start-up advert; route/href/query name the Weex page it opens. name and path are the
 * local file of the downloaded picture.
 */
public class BootstrapEntity implements Serializable {
    private String src;
    private String title;
    private String route;
    private String href;
    private JSONObject query;
    private String name;
    private String path;

    public String getSrc() {
        return src;
    }

    public String getTitle() {
        return title;
    }

    public String getRoute() {
        return route;
    }

    public String getHref() {
        return href;
    }

    public JSONObject getQuery() {
        return query;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
