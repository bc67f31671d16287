package com.cytavel.allpay.paycomponent.listener;

/** The end of one aggregated payment. */
public interface AggregateResultListener {
    void onSuccess();

    void onFail(int code, String msg);
}
