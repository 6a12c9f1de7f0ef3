/*
 * Counters for four order groups named un_pay, un_install, valid and un_valid. Each group has a
 * _num field and a _status field, both ints that default to zero, so a field that was never set
 * reads the same as a real zero.
 */
package com.evlador.user.model;

public class OrderNumBean {
    /**
     * Each group's _num and _status have separate setters, so changing one never updates the
     * other; set both when a group changes.
     */
    private int un_pay_num;
    private int un_pay_status;
    private int un_install_num;
    private int un_install_status;
    private int valid_num;
    private int valid_status;
    private int un_valid_num;
    private int un_valid_status;

    public int getUn_pay_num() {
        return un_pay_num;
    }

    public void setUn_pay_num(int un_pay_num) {
        this.un_pay_num = un_pay_num;
    }

    public int getUn_pay_status() {
        return un_pay_status;
    }

    public void setUn_pay_status(int un_pay_status) {
        this.un_pay_status = un_pay_status;
    }

    public int getUn_install_num() {
        return un_install_num;
    }

    public void setUn_install_num(int un_install_num) {
        this.un_install_num = un_install_num;
    }

    public int getUn_install_status() {
        return un_install_status;
    }

    public void setUn_install_status(int un_install_status) {
        this.un_install_status = un_install_status;
    }

    public int getValid_num() {
        return valid_num;
    }

    public void setValid_num(int valid_num) {
        this.valid_num = valid_num;
    }

    public int getValid_status() {
        return valid_status;
    }

    public void setValid_status(int valid_status) {
        this.valid_status = valid_status;
    }

    public int getUn_valid_num() {
        return un_valid_num;
    }

    public void setUn_valid_num(int un_valid_num) {
        this.un_valid_num = un_valid_num;
    }

    public int getUn_valid_status() {
        return un_valid_status;
    }

    public void setUn_valid_status(int un_valid_status) {
        this.un_valid_status = un_valid_status;
    }
}
