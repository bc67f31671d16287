/*
 * The gateway's answer to an order-state query. CheckOrderStatusHelper reads only payStatus: 1
 * counts as paid, and any other value, including the 0 an unset int keeps, leads to a retry.
 */
package com.cytavel.allpay.agentpay.payboc.model.entity;

/** A Bank of China order's state; payStatus 1 is paid. */
public class BocPayResultBean {
    private String guid;
    private String orderId;
    private int payStatus;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }
}
