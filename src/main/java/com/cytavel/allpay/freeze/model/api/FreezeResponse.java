package com.cytavel.allpay.freeze.model.api;

/** freeze's answer: the params the channel SDK takes. */
public class FreezeResponse {
    private String freezeParams;

    public String getFreezeParams() {
        return freezeParams;
    }

    public void setFreezeParams(String freezeParams) {
        this.freezeParams = freezeParams;
    }
}
