package com.evlador.user.model;

import java.util.List;

/**
 * Battery exchange order: an order with the battery brand, the reason and its photos.
 */
public class ExchangeOrderEntity extends OrderEntity {
    private String brand_name;
    private String reason_text;
    private String remark;
    private List<String> images;

    public String getBrand_name() {
        return brand_name;
    }

    public String getReason_text() {
        return reason_text;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getImages() {
        return images;
    }
}
