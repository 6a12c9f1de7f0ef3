/*
 * Address of an order's shop, split into province, city, county, town and street address, all
 * read-only strings. Joining them into one line is left to callers, in whatever order they need.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Service shop of an order.
 */
public class OrderServiceEntity implements Serializable {
    private String service_name;
    private String province_name;
    private String city_name;
    private String county_name;
    private String town_name;
    private String address;

    public String getService_name() {
        return service_name;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getCounty_name() {
        return county_name;
    }

    public String getTown_name() {
        return town_name;
    }

    public String getAddress() {
        return address;
    }
}
