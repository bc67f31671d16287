package com.cytavel.allpay.paycomponent.model.api;

/** Asks whether the pay result page is shown for these business trade numbers. */
public class GetPayResultSwitchRequest extends BaseAllPayApiModel {
    private String[] businessTradeNos;

    public String[] getBusinessTradeNos() {
        return businessTradeNos;
    }

    public void setBusinessTradeNos(String[] businessTradeNos) {
        this.businessTradeNos = businessTradeNos;
    }
}
