/*
 * Holds the fields of one queryPaymentTypeList request as a plain bean whose getters and setters
 * store and return each field unchanged, with every field null until set. Each field of
 * PreCashierRequest (businessType, scene, clientStyleType, payProjectGuid, orders, amount) has a
 * field of the same name and type here, so a pre-cashier request maps onto this one field by
 * field. The setters keep lists and maps by reference rather than copying them.
 */
package com.cytavel.allpay.paycomponent.model.api;

import java.util.List;
import java.util.Map;

/** Asks queryPaymentTypeList for the channels that can pay these orders. */
public class NewPayTypeListRequest extends BaseAllPayApiModel {
    private String businessType;
    private String adCode;
    private String cityCode;
    private String scene;
    private String currentSdkVersion;
    private String waitPayGuid;
    private String orderId;
    private List<String> voucherNos;
    /**
     * Maps String to String only, unlike CCbPayConfigRequest's extension, which maps String to
     * Object.
     */
    private Map<String,String> extraInfos;
    /**
     * A String, not a boolean, so the flag holds whatever text the caller sets, null by default.
     */
    private String alipayInstallFlag;
    private String useClientBizType;
    private String actionOrigin;
    /**
     * A String here, while CCbPayConfigRequest and AggregateData keep the amount as a double.
     */
    private String amount;
    private String clientStyleType;
    private String payProjectGuid;
    /**
     * Written with the full package name because OrderInfoBean lives in the entity package, not
     * this one. Each entry carries amount, guid, orderId, type and businessType.
     */
    private List<com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean> orders;

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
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

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getCurrentSdkVersion() {
        return currentSdkVersion;
    }

    public void setCurrentSdkVersion(String currentSdkVersion) {
        this.currentSdkVersion = currentSdkVersion;
    }

    public String getWaitPayGuid() {
        return waitPayGuid;
    }

    public void setWaitPayGuid(String waitPayGuid) {
        this.waitPayGuid = waitPayGuid;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public List<String> getVoucherNos() {
        return voucherNos;
    }

    public void setVoucherNos(List<String> voucherNos) {
        this.voucherNos = voucherNos;
    }

    public Map<String,String> getExtraInfos() {
        return extraInfos;
    }

    public void setExtraInfos(Map<String,String> extraInfos) {
        this.extraInfos = extraInfos;
    }

    public String getAlipayInstallFlag() {
        return alipayInstallFlag;
    }

    public void setAlipayInstallFlag(String alipayInstallFlag) {
        this.alipayInstallFlag = alipayInstallFlag;
    }

    public String getUseClientBizType() {
        return useClientBizType;
    }

    public void setUseClientBizType(String useClientBizType) {
        this.useClientBizType = useClientBizType;
    }

    public String getActionOrigin() {
        return actionOrigin;
    }

    public void setActionOrigin(String actionOrigin) {
        this.actionOrigin = actionOrigin;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getClientStyleType() {
        return clientStyleType;
    }

    public void setClientStyleType(String clientStyleType) {
        this.clientStyleType = clientStyleType;
    }

    public String getPayProjectGuid() {
        return payProjectGuid;
    }

    public void setPayProjectGuid(String payProjectGuid) {
        this.payProjectGuid = payProjectGuid;
    }

    /**
     * Returns the list itself, so adding or removing entries through it changes this request.
     */
    public List<com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean> getOrders() {
        return orders;
    }

    public void setOrders(List<com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean> orders) {
        this.orders = orders;
    }
}
