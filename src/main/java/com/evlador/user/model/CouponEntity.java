/*
 * Read-only coupon row with getters only; every field, dates and flags included, is kept as a
 * string.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Coupon of the user.
 */
public class CouponEntity implements Serializable {
    private String name;
    private String amount;
    private String condition;
    private String start_at;
    private String end_at;
    /**
     * is_used and is_expired are strings, not booleans, so callers compare their text rather than
     * test them as flags.
     */
    private String is_used;
    private String is_expired;

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCondition() {
        return condition;
    }

    public String getStart_at() {
        return start_at;
    }

    public String getEnd_at() {
        return end_at;
    }

    public String getIs_used() {
        return is_used;
    }

    public String getIs_expired() {
        return is_expired;
    }
}
