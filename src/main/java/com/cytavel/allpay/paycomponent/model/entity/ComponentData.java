/*
 * Holds one getPayJson answer as a Serializable bean, so it can be passed in an Intent or Bundle.
 * Every field is null until a setter fills it, and getters return what was stored.
 * AgentArearCallBackListener.onLoadArear receives it before the channel is called. How the channel
 * is to be called sits in credential, a CredentialData with params, url and method.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import java.util.List;

/** The gateway's answer to getPayJson: the channel to pay with and what it needs. */
public class ComponentData implements java.io.Serializable {
    private String channel;
    private String status;
    private CredentialData credential;
    /**
     * Typed as Object, so whoever reads it has to check or cast it to the type it expects.
     */
    private Object extra;
    private String originUrl;
    /**
     * The same OrderInfoBean list type that AggregateData and NewPayTypeListRequest use for their
     * orders.
     */
    private List<OrderInfoBean> orders;
    private String tradeNo;
    private String payFailMsg;
    private String guid;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CredentialData getCredential() {
        return credential;
    }

    public void setCredential(CredentialData credential) {
        this.credential = credential;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public List<OrderInfoBean> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderInfoBean> orders) {
        this.orders = orders;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getPayFailMsg() {
        return payFailMsg;
    }

    public void setPayFailMsg(String payFailMsg) {
        this.payFailMsg = payFailMsg;
    }

    /** The pay voucher the gateway made for this payment. */
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
