/*
 * Groups a zoom_level int with three lists, models, near and store, each holding its own entity
 * type.
 */
package com.evlador.user.model;

import java.util.List;

public class HomeStoreBean {

    /**
     * An int that stays 0 when never set, so a zero may mean the value is missing.
     */
    private int zoom_level;
    /**
     * These lists stay null until set; check for null before iterating.
     */
    private List<HotLeaseBatteryEntity> models;
    private List<ServiceEntity> near;
    private List<GoodServiceShopEntity> store;

    public int getZoom_level() {
        return zoom_level;
    }

    public void setZoom_level(int zoom_level) {
        this.zoom_level = zoom_level;
    }

    public List<HotLeaseBatteryEntity> getModels() {
        return models;
    }

    public void setModels(List<HotLeaseBatteryEntity> models) {
        this.models = models;
    }

    public List<ServiceEntity> getNear() {
        return near;
    }

    public void setNear(List<ServiceEntity> near) {
        this.near = near;
    }

    public List<GoodServiceShopEntity> getStore() {
        return store;
    }

    public void setStore(List<GoodServiceShopEntity> store) {
        this.store = store;
    }
}
