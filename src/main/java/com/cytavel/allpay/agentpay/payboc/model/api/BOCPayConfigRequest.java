/*
 * Carries the guid, order id and business type of an order whose pay state is queried.
 * CheckOrderStatusHelper builds one of these per check and sends the same instance on every retry.
 */
package com.cytavel.allpay.agentpay.payboc.model.api;

/** Asks getPayJson again for a Bank of China order's state. */
public class BOCPayConfigRequest extends com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel {
    private String guid;
    private String orderId;
    private String businessType;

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

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
}
