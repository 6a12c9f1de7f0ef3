/*
 * Shop row of the selection list, with every field a string. Except img and sku, each field also
 * has a setter, so code can fill or change a row after it is created; img and sku can only be
 * read.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Shop row of the shop selection list.
 */
public class SelectStoreBean implements Serializable {
    private String id;
    private String service_name;
    private String address;
    private String img;
    private String score;
    /**
     * Distance, score and lease count are text, not numbers, so sorting by them needs parsing
     * first: compared as strings, "10" comes before "9".
     */
    private String distance;
    private String lease_num;
    private String sku;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImg() {
        return img;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLease_num() {
        return lease_num;
    }

    public void setLease_num(String lease_num) {
        this.lease_num = lease_num;
    }

    public String getSku() {
        return sku;
    }
}
