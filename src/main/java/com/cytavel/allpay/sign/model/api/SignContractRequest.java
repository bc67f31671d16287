/*
 * The body of a sign request. It is a plain mutable bean with the same seven fields as
 * SignContractBean. Every field is a nullable String with no default, so a field that is not set
 * stays null.
 */
package com.cytavel.allpay.sign.model.api;

import com.cytavel.allpay.paycomponent.model.api.BaseAllPayApiModel;

/** A no-password (un)sign request. */
public class SignContractRequest extends BaseAllPayApiModel {
    /**
     * The channel name the gateway knows, as in HBSignType.signChannel.
     */
    private String signChannel;
    private String creditModel;
    private String actionOrigin;
    /**
     * The agreement's scene, as in HBSignType.scene.
     */
    private String sceneType;
    private String businessType;
    private String memo;
    /**
     * The order the agreement pays. In SignAndWithholdHelper, the bean's value of this field names
     * the order whose payment is awaited after signing.
     */
    private String paySignOrderNo;

    public String getSignChannel() {
        return signChannel;
    }

    public void setSignChannel(String signChannel) {
        this.signChannel = signChannel;
    }

    public String getCreditModel() {
        return creditModel;
    }

    public void setCreditModel(String creditModel) {
        this.creditModel = creditModel;
    }

    public String getActionOrigin() {
        return actionOrigin;
    }

    public void setActionOrigin(String actionOrigin) {
        this.actionOrigin = actionOrigin;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getPaySignOrderNo() {
        return paySignOrderNo;
    }

    public void setPaySignOrderNo(String paySignOrderNo) {
        this.paySignOrderNo = paySignOrderNo;
    }
}
