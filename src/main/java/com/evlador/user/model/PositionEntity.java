/*
 * Mutable holder for a located position, filled through setters. Latitude and longitude are
 * doubles that stay 0.0 until set, so an unset position reads as 0, 0. Province, city and address
 * stay null until they are set.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * A located position and its province and city.
 */
public class PositionEntity implements Serializable {
    private double latitude;
    private double longitude;
    private String province;
    private String city;
    private String address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
