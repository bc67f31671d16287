/*
 * Carries the fields of one getPayJson request as a plain bean. Each private field has a getter
 * that returns it and a setter that replaces it, with no checks or conversions. Nothing has a
 * default, so the amount starts at 0 and every other field at null until a caller sets it. The
 * same field names appear in AggregateData and PayWithSignModelV2, though some of their types
 * differ there.
 */
package com.cytavel.allpay.paycomponent.model.api;

import java.util.HashMap;

/** The getPayJson request: what to pay, with which channel, and from where. */
public class CCbPayConfigRequest extends BaseAllPayApiModel {
    /**
     * A double here, while NewPayTypeListRequest and PayWithSignModelV2 keep the amount as a
     * String, so a value moved between them has to be parsed or formatted.
     */
    private double amount;
    private String adCode;
    private String cityCode;
    private String channel;
    private String businessType;
    /**
     * A single String, not a list: AggregateData and PayWithSignModelV2 hold orders as
     * List<OrderInfoBean>, so a list has to be turned into text before it is set here.
     */
    private String orders;
    /**
     * A String, where AggregateData keeps the matching combinedWithData as an Object.
     */
    private String combinedWith;
    private String clientIP;
    private String marketingActivityId;
    private String returnUrl;
    private String requestFromUrl;
    /**
     * Same names as HuaBeiInfoBean's fqNum and fqSellerPercent, which are Strings there too.
     */
    private String fqNum;
    private String fqSellerPercent;
    private String actionOrigin;
    private String creditModel;
    private String signChannel;
    private HashMap<String,Object> extension;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getCombinedWith() {
        return combinedWith;
    }

    public void setCombinedWith(String combinedWith) {
        this.combinedWith = combinedWith;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getMarketingActivityId() {
        return marketingActivityId;
    }

    public void setMarketingActivityId(String marketingActivityId) {
        this.marketingActivityId = marketingActivityId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getRequestFromUrl() {
        return requestFromUrl;
    }

    public void setRequestFromUrl(String requestFromUrl) {
        this.requestFromUrl = requestFromUrl;
    }

    public String getFqNum() {
        return fqNum;
    }

    public void setFqNum(String fqNum) {
        this.fqNum = fqNum;
    }

    public String getFqSellerPercent() {
        return fqSellerPercent;
    }

    public void setFqSellerPercent(String fqSellerPercent) {
        this.fqSellerPercent = fqSellerPercent;
    }

    public String getActionOrigin() {
        return actionOrigin;
    }

    public void setActionOrigin(String actionOrigin) {
        this.actionOrigin = actionOrigin;
    }

    public String getCreditModel() {
        return creditModel;
    }

    public void setCreditModel(String creditModel) {
        this.creditModel = creditModel;
    }

    public String getSignChannel() {
        return signChannel;
    }

    public void setSignChannel(String signChannel) {
        this.signChannel = signChannel;
    }

    /**
     * Returns the stored map itself, so entries put through it change this request.
     */
    public HashMap<String,Object> getExtension() {
        return extension;
    }

    public void setExtension(HashMap<String,Object> extension) {
        this.extension = extension;
    }
}
