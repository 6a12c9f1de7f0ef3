/*
 * Read-only shop card data with getters only. The id is an int, while score, lease count and
 * distance stay strings, so any comparison or sum on them needs parsing first.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Shop card of the good-service list.
 */
public class GoodServiceShopEntity implements Serializable {
    private int id;
    private String service_name;
    private String address;
    private String img;
    private String score;
    private String lease_num;
    private String distance;

    public int getId() {
        return id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getAddress() {
        return address;
    }

    public String getImg() {
        return img;
    }

    public String getScore() {
        return score;
    }

    public String getLease_num() {
        return lease_num;
    }

    public String getDistance() {
        return distance;
    }
}
