package com.cytavel.allpay.sign;

/** The end of one sign (no-password agreement) flow. */
public interface OnSignResultListener {
    void onSuccess();

    void onFail(int code, String msg);
}
