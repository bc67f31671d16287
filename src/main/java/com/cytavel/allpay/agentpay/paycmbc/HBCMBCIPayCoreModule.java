/*
 * Runs a bank payment in WebActivity and learns the outcome from a local broadcast. doPay
 * registers a PayStatusReceiver on "action_pay_status", opens the web page with the URL, order
 * payload and header value from the three-argument setParams, and installs a callback that reports
 * to both listeners and then unregisters the receiver. doPay is overridden without calling
 * isSupportPay, and startPay does nothing, so the inherited flow is not used.
 */
package com.cytavel.allpay.agentpay.paycmbc;

import android.app.Activity;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytavel.allpay.agentpay.BaseIPayCoreModule;
import com.cytavel.allpay.web.WebActivity;
import com.cytavel.evehicle.receiver.PayStatusReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * 民生银行支付
 */
public class HBCMBCIPayCoreModule extends BaseIPayCoreModule {

    private String payUrl = "";
    private String payHeaderValue = "";

    private PayStatusReceiver mPayStatusReceiver;

    public HBCMBCIPayCoreModule() {
    }

    public HBCMBCIPayCoreModule(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isSupportPay() {
        return true;
    }

    @Override
    public void startPay(String orderInfo) {

    }

    /**
     * Call this overload before doPay; payUrl and payHeaderValue stay empty strings if it is never
     * called.
     */
    public void setParams(String payUrl, String orderInfo, String payHeaderValue) {
        this.params = orderInfo;
        this.payUrl = payUrl;
        this.payHeaderValue = payHeaderValue;
    }

    @Override
    public void doPay() {
        registerReceiver();
        WebActivity.openActivity(mActivity, payUrl, "民生银行", params, "Origin", payHeaderValue);
        mPayStatusReceiver.setPayStatusFunction(new Function3<Boolean, Integer, String, Unit>() {
            @Override
            public Unit invoke(Boolean isSuccess, Integer code, String msg) {
                if (isSuccess) {
                    if (iChannelResultListener != null) {
                        iChannelResultListener.onResult("SUCCESS");
                    }
                    if (listener != null) {
                        listener.onSuccess("支付成功");
                    }
                } else {
                    if (iChannelResultListener != null) {
                        iChannelResultListener.onResult(String.valueOf(code));
                    }
                    if (listener != null) {
                        listener.onFailed(code, msg);
                    }
                }
                // Unregistering here means one doPay handles at most one status, and a later
                // payment needs a new doPay to register again.
                unregisterReceiver();
                return null;
            }
        });
    }

    private void registerReceiver() {
        // A receiver left from an earlier doPay is reused and registered again; otherwise a new
        // one is created.
        if (this.mPayStatusReceiver == null) {
            this.mPayStatusReceiver = new PayStatusReceiver();
        }
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(this.mPayStatusReceiver, new IntentFilter("action_pay_status"));
    }

    private void unregisterReceiver() {
        if (this.mPayStatusReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(this.mPayStatusReceiver);
            this.mPayStatusReceiver = null;
        }
    }
}
