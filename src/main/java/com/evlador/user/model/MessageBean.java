package com.evlador.user.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Message or notice row; status 1 = read, params is the target it opens. showTop marks the
 * first row of a month.
 */
public class MessageBean implements Serializable {
    private String id;
    private String title;
    private String content;
    private String created_at;
    private int status;
    private JSONObject params;
    private boolean showTop;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public JSONObject getParams() {
        return params;
    }

    public boolean isShowTop() {
        return showTop;
    }

    public void setShowTop(boolean showTop) {
        this.showTop = showTop;
    }
}
