/*
 * Longitude and latitude arrive as strings and need parsing before use as numbers.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Coordinates of a chosen city.
 */
public class LocationEntity implements Serializable {
    private String lng;
    private String lat;

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }
}
