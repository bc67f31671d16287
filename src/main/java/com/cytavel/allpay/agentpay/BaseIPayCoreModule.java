/*
 * Base payment module that holds the activity, the order payload and two result callbacks, and
 * runs a payment through doPay, which calls startPay with the stored params only when isSupportPay
 * returns true. Subclasses override isSupportPay and startPay for each channel, and report
 * outcomes through the listeners they read from these protected fields.
 */
package com.cytavel.allpay.agentpay;

import android.app.Activity;
import android.widget.Toast;

import com.cytavel.allpay.agentpay.listener.IAllPayListener;
import com.cytavel.allpay.agentpay.listener.IChannelResultListener;
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean;

/**
 * 支付
 */
public class BaseIPayCoreModule implements IPayCoreStates {
    protected Activity mActivity;
    protected String params;
    protected IAllPayListener listener = null;
    protected IChannelResultListener iChannelResultListener;
    protected PayTypeBean channelData;

    public BaseIPayCoreModule() {
    }

    public BaseIPayCoreModule(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void startPay(String orderInfo) {

    }

    /**
     * Callers must set params, and usually the listeners, before this. When isSupportPay returns
     * false nothing is started, and any failure report is left to the override.
     */
    public void doPay() {
        if (!isSupportPay()) {
            return;
        }
        startPay(params);
    }

    protected void toast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    protected boolean isSupportPay() {
        return true;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public IAllPayListener getListener() {
        return listener;
    }

    public void setListener(IAllPayListener listener) {
        this.listener = listener;
    }

    public IChannelResultListener getChannelResultListener() {
        return iChannelResultListener;
    }

    public void setChannelResultListener(IChannelResultListener iChannelResultListener) {
        this.iChannelResultListener = iChannelResultListener;
    }

    public void setChannelData(PayTypeBean channelData) {
        this.channelData = channelData;
    }
}
