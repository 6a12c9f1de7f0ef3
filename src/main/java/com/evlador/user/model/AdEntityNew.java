package com.evlador.user.model;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * Advert of one slot (start-up page, home banner, pop-up, me page). savePath is the local copy
 * of the picture, set once it is downloaded and kept with the object by SerializableUtils.
 */
public class AdEntityNew implements Serializable {
    private String id;
    private String picture;
    private int display;
    private JSONObject action;
    private String savePath;

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public int getDisplay() {
        return display;
    }

    public JSONObject getAction() {
        return action;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
