/*
 * Read-only map marker data for a service shop. Latitude and longitude are strings and must be
 * parsed to doubles before a marker can be placed; score, distance and the lease figures are also
 * kept as text.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Service shop marker of the map.
 */
public class ServiceEntity implements Serializable {
    private String id;
    private String service_name;
    private String lat;
    private String lng;
    private String score;
    private String distance;
    private String lease_num;
    private String lease_sku;

    public String getId() {
        return id;
    }

    public String getService_name() {
        return service_name;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getScore() {
        return score;
    }

    public String getDistance() {
        return distance;
    }

    public String getLease_num() {
        return lease_num;
    }

    public String getLease_sku() {
        return lease_sku;
    }
}
