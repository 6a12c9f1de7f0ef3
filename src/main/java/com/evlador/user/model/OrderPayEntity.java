package com.evlador.user.model;

/**
 * Payment to make for a submitted order; amount "0" or "0.00" means nothing to pay.
 */
public class OrderPayEntity extends OrderPaymentEntity {
    private String order_id;

    public String getOrder_id() {
        return order_id;
    }
}
