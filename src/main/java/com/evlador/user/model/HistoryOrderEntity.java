/*
 * Serializable record of one past order, listed through HistoryOrderListEntity. Values are kept as
 * received, mostly as strings, so code that uses the amounts, counts or expiry time must parse
 * them and handle null itself. Unlike OrderEntity, it has a rental field and no qr_code or service
 * field. It also holds payments as a single OrderPaymentEntity rather than a list.
 */
package com.evlador.user.model;

import java.io.Serializable;

public class HistoryOrderEntity implements Serializable {
    private String id;
    /**
     * A field separate from id; neither one is derived from the other.
     */
    private String order_no;
    private String model_name;
    private String single_model;
    /**
     * A count held as text. Integer.parseInt throws on null or non-numeric content, so check it
     * before converting.
     */
    private String single_num;
    private String battery_type;
    private String battery_type_text;
    /**
     * lease and lease_text are set independently, so changing lease does not refresh lease_text.
     */
    private String lease;
    private String lease_text;
    /**
     * Amounts stay strings; converting them with BigDecimal keeps their decimal digits exact,
     * while double can round.
     */
    private String deposit;
    private String rental;
    /**
     * status and status_text are separate fields, so code that branches on state should read
     * status, not the text.
     */
    private String status;
    private String status_text;
    /**
     * Kept as an unparsed string; no format or range is checked here.
     */
    private String expired_at;
    private String battery_brand;
    /**
     * A single object, whereas OrderEntity.payments is a List, so payment code written for one
     * type cannot take the other unchanged.
     */
    private OrderPaymentEntity payments;
    /**
     * Same OrderButtonEntity type that OrderEntity uses, so button handling can serve both.
     */
    private OrderButtonEntity buttons;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public String getSingle_model() {
        return single_model;
    }

    public void setSingle_model(String single_model) {
        this.single_model = single_model;
    }

    public String getSingle_num() {
        return single_num;
    }

    public void setSingle_num(String single_num) {
        this.single_num = single_num;
    }

    public String getBattery_type() {
        return battery_type;
    }

    public void setBattery_type(String battery_type) {
        this.battery_type = battery_type;
    }

    public String getBattery_type_text() {
        return battery_type_text;
    }

    public void setBattery_type_text(String battery_type_text) {
        this.battery_type_text = battery_type_text;
    }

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

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getRental() {
        return rental;
    }

    public void setRental(String rental) {
        this.rental = rental;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public String getBattery_brand() {
        return battery_brand;
    }

    public void setBattery_brand(String battery_brand) {
        this.battery_brand = battery_brand;
    }

    public OrderPaymentEntity getPayments() {
        return payments;
    }

    public void setPayments(OrderPaymentEntity payments) {
        this.payments = payments;
    }

    public OrderButtonEntity getButtons() {
        return buttons;
    }

    public void setButtons(OrderButtonEntity buttons) {
        this.buttons = buttons;
    }
}
