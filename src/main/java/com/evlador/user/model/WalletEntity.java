/*
 * Read-only wallet figures: balance, free balance, deposit, extra balance, and the coupon and
 * account counts. All of them are strings, so any sum or comparison needs parsing first.
 */
package com.evlador.user.model;

import java.io.Serializable;

/**
 * Wallet summary of the user.
 */
public class WalletEntity implements Serializable {
    private String balance;
    private String free_balance;
    private String deposit;
    private String extra_balance;
    private String coupon_num;
    private String account_num;

    public String getBalance() {
        return balance;
    }

    public String getFree_balance() {
        return free_balance;
    }

    public String getDeposit() {
        return deposit;
    }

    public String getExtra_balance() {
        return extra_balance;
    }

    public String getCoupon_num() {
        return coupon_num;
    }

    public String getAccount_num() {
        return account_num;
    }
}
