/*
 * Read-only battery model for a hot-lease card: id, name, extra text, image address and price, all
 * strings. The price is not parsed or formatted here, so that is left to callers.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Battery model of the hot-lease cards.
 */
public class HotLeaseBatteryEntity implements Serializable {
    private String id;
    private String name;
    private String add_text;
    private String image;
    private String price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAdd_text() {
        return add_text;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }
}
