/*
 * Three int counters: message, notice and total. total is a field of its own, not computed from
 * the other two, so it can differ from their sum.
 */
package com.evlador.user.model;

public class MessageCountBean {
    private int message;
    private int notice;
    private int total;

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    public int getNotice() {
        return notice;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
