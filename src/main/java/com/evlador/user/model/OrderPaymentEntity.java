/*
 * Read-only breakdown of an order's payment: the payment number, the total amount and its parts,
 * namely deposit, rental, recycle amount, coupon, balance and install fee. Every amount is a
 * string, and OrderPayEntity adds the order id on top.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Payment of an order and how its amount is made up.
 */
public class OrderPaymentEntity implements Serializable {
    private String payment_no;
    private String amount;
    private String deposit;
    private String rental;
    private String recycle_amount;
    private String coupon_amount;
    private String balance;
    private String install_fee;

    public String getPayment_no() {
        return payment_no;
    }

    public String getAmount() {
        return amount;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getRental() {
        return rental;
    }

    public String getRecycle_amount() {
        return recycle_amount;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getInstall_fee() {
        return install_fee;
    }
}
