/*
 * Plain holder for starting a freeze (pre-authorisation). It keeps the voucher number, channel
 * code, amount, mode, area code and city code as strings, with no checks or defaults. Its six
 * fields match FreezeRequest one for one, so a request can be filled field by field from it.
 */
package com.cytavel.allpay.freeze;

/** A pre-authorisation (freeze) to start. */
public class FreezeModel {
    private String freezeOrderVoucherNo;
    private String channelCode;
    /**
     * The amount is text, so nothing here parses or rounds it.
     */
    private String freezeAmount;
    private String freezeModel;
    private String adCode;
    private String cityCode;

    public String getFreezeOrderVoucherNo() {
        return freezeOrderVoucherNo;
    }

    public void setFreezeOrderVoucherNo(String freezeOrderVoucherNo) {
        this.freezeOrderVoucherNo = freezeOrderVoucherNo;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getFreezeAmount() {
        return freezeAmount;
    }

    public void setFreezeAmount(String freezeAmount) {
        this.freezeAmount = freezeAmount;
    }

    public String getFreezeModel() {
        return freezeModel;
    }

    public void setFreezeModel(String freezeModel) {
        this.freezeModel = freezeModel;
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
}
