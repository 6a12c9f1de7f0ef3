/*
 * Serializable order body, held as ContinueOrderEntity.order. Every field is a String stored as
 * given, with no checks, so any field may be null.
 */
package com.evlador.user.model;

import java.io.Serializable;

public class ContinueOrderBodyEntity implements Serializable {
    private String id;
    private String model_name;
    private String single_model;
    /**
     * A count kept as text: Integer.parseInt throws on null or non-numeric content, so check it
     * before converting.
     */
    private String single_num;
    private String battery_type;
    /**
     * Stored apart from battery_type, so setting one never updates the other.
     */
    private String battery_type_text;
    /**
     * A plain string, compared and set with no relation to the battery_type fields.
     */
    private String battery_brand;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getSingle_model() {
        return single_model;
    }

    public void setSingle_model(String single_model) {
        this.single_model = single_model;
    }

    public String getSingle_num() {
        return single_num;
    }

    public void setSingle_num(String single_num) {
        this.single_num = single_num;
    }

    public String getBattery_type() {
        return battery_type;
    }

    public void setBattery_type(String battery_type) {
        this.battery_type = battery_type;
    }

    public String getBattery_type_text() {
        return battery_type_text;
    }

    public void setBattery_type_text(String battery_type_text) {
        this.battery_type_text = battery_type_text;
    }

    public String getBattery_brand() {
        return battery_brand;
    }

    public void setBattery_brand(String battery_brand) {
        this.battery_brand = battery_brand;
    }
}
