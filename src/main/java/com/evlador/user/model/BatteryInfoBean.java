/*
 * Five string fields, each with a getter and a setter, so a parser or the caller can fill any
 * subset; unset fields stay null.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Battery model chosen for a lease; handed over by the Weex page (fastjson, so with setters).
 */
public class BatteryInfoBean implements Serializable {
    /**
     * id is a String, kept exactly as received.
     */
    private String id;
    private String name;
    private String brand_name;
    private String image;
    /**
     * single_model is stored as an opaque string and not interpreted here.
     */
    private String single_model;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSingle_model() {
        return single_model;
    }

    public void setSingle_model(String single_model) {
        this.single_model = single_model;
    }
}
