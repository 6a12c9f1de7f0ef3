/*
 * Read-only lease summary: brand, name, battery name, count, deposit and rental. The count and
 * both amounts are strings, so they need parsing before any arithmetic, such as rental times
 * count.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Lease summary confirmed before the order is made.
 */
public class LeaseCommitEntity implements Serializable {
    private String brand_name;
    private String name;
    private String battery_name;
    private String num;
    private String deposit;
    private String rental;

    public String getBrand_name() {
        return brand_name;
    }

    public String getName() {
        return name;
    }

    public String getBattery_name() {
        return battery_name;
    }

    public String getNum() {
        return num;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getRental() {
        return rental;
    }
}
