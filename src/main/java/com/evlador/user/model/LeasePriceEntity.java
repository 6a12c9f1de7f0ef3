/*
 * Serializable price option for one lease term, as listed in ContinueOrderEntity.prices. The
 * price, minus and discount values are strings kept as received, and nothing here computes one
 * from another.
 */
package com.evlador.user.model;

import java.io.Serializable;

public class LeasePriceEntity implements Serializable {
    private String lease;
    private String lease_text;
    private String price;
    private String minus;
    private String discount;
    /**
     * Under JavaBeans naming, the accessors isSelected and setSelected describe a property called
     * selected, though the field itself is named isSelected. It defaults to false.
     */
    private boolean isSelected;

    public String getLease() {
        return lease;
    }

    public void setLease(String lease) {
        this.lease = lease;
    }

    public String getLease_text() {
        return lease_text;
    }

    public void setLease_text(String lease_text) {
        this.lease_text = lease_text;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMinus() {
        return minus;
    }

    public void setMinus(String minus) {
        this.minus = minus;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
