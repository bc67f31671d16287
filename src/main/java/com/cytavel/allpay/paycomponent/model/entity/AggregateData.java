/*
 * Holds one aggregated payment as a plain bean whose setters and getters store and return each
 * field with no checks. amount starts at 0, payAndGranted at false and the rest at null until set.
 * Most fields share names with CCbPayConfigRequest. Here, though, orders are a List<OrderInfoBean>
 * in ordersData and the combined part is an Object in combinedWithData, where that request has
 * Strings under orders and combinedWith. marketId, payAndGranted, alipayOperationInfo,
 * frontPageId, payProjectGuid and hasBundleSaleInfo have no counterpart there.
 */
package com.cytavel.allpay.paycomponent.model.entity;

import java.util.List;

/** One aggregated payment as the cashier assembled it. */
public class AggregateData {
    /**
     * A double, the same type as CCbPayConfigRequest's amount, so it passes across without
     * conversion.
     */
    private double amount;
    private String adCode;
    private String cityCode;
    private String channel;
    private String businessType;
    /**
     * Kept by reference: the getter hands back this same list, and changes made through it show up
     * here.
     */
    private List<OrderInfoBean> ordersData;
    private Object combinedWithData;
    private String marketId;
    /**
     * A primitive boolean, so it reads false until set and can never be null.
     */
    private boolean payAndGranted;
    private String fqNum;
    private String fqSellerPercent;
    private String actionOrigin;
    private String creditModel;
    private String signChannel;
    private String alipayOperationInfo;
    private String frontPageId;
    /**
     * Also a field of NewPayTypeListRequest and PreCashierRequest, a String in each.
     */
    private String payProjectGuid;
    /**
     * A String, not a boolean, so its value is whatever text was set, null by default.
     */
    private String hasBundleSaleInfo;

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

    public List<OrderInfoBean> getOrdersData() {
        return ordersData;
    }

    public void setOrdersData(List<OrderInfoBean> ordersData) {
        this.ordersData = ordersData;
    }

    public Object getCombinedWithData() {
        return combinedWithData;
    }

    public void setCombinedWithData(Object combinedWithData) {
        this.combinedWithData = combinedWithData;
    }

    public String getMarketId() {
        return marketId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    /**
     * isPayAndGranted and getPayAndGranted both return the same field, so a change to how it is
     * read has to be made in both.
     */
    public boolean isPayAndGranted() {
        return payAndGranted;
    }

    public boolean getPayAndGranted() {
        return payAndGranted;
    }

    public void setPayAndGranted(boolean payAndGranted) {
        this.payAndGranted = payAndGranted;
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

    public String getAlipayOperationInfo() {
        return alipayOperationInfo;
    }

    public void setAlipayOperationInfo(String alipayOperationInfo) {
        this.alipayOperationInfo = alipayOperationInfo;
    }

    public String getFrontPageId() {
        return frontPageId;
    }

    public void setFrontPageId(String frontPageId) {
        this.frontPageId = frontPageId;
    }

    public String getPayProjectGuid() {
        return payProjectGuid;
    }

    public void setPayProjectGuid(String payProjectGuid) {
        this.payProjectGuid = payProjectGuid;
    }

    public String getHasBundleSaleInfo() {
        return hasBundleSaleInfo;
    }

    public void setHasBundleSaleInfo(String hasBundleSaleInfo) {
        this.hasBundleSaleInfo = hasBundleSaleInfo;
    }
}
