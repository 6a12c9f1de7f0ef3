/*
 * Serializable set of eight string values, one for each order action from cancel to lost, embedded
 * in both OrderEntity and HistoryOrderEntity. Each is stored raw with no parsing, and callers
 * compare the values themselves.
 */
package com.evlador.user.model;

import java.io.Serializable;

public class OrderButtonEntity implements Serializable {
    /**
     * Any of these may be null when unset. Comparing with a constant string on the left, as in
     * CONST.equals(cancel), avoids a NullPointerException.
     */
    private String cancel;
    private String pay;
    private String renewal;
    private String retire;
    private String exchange;
    private String scan;
    private String comment;
    private String lost;

    public String getCancel() {
        return cancel;
    }

    public void setCancel(String cancel) {
        this.cancel = cancel;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getRenewal() {
        return renewal;
    }

    public void setRenewal(String renewal) {
        this.renewal = renewal;
    }

    public String getRetire() {
        return retire;
    }

    public void setRetire(String retire) {
        this.retire = retire;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getScan() {
        return scan;
    }

    public void setScan(String scan) {
        this.scan = scan;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getLost() {
        return lost;
    }

    public void setLost(String lost) {
        this.lost = lost;
    }
}
