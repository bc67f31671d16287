/*
 * Subclasses are built with a Context and may read it and the channel listener, which stays null
 * until setChannelResultListener runs. isSupportPay answers true unless a subclass overrides it.
 * startPay gets its own Context, which need not be the stored one.
 */
package com.cytavel.thirdpartypay.module.base;

import android.content.Context;
import android.os.Bundle;

import com.cytavel.thirdpartypay.listener.PayChannelResultListener;
import com.cytavel.thirdpartypay.listener.PayListener;

/** One bank's or wallet's pay SDK behind a common start call; the order comes in the bundle. */
public abstract class BasePayPlatform<T> {
    private final Context context;
    private PayChannelResultListener channelResultListener;

    public BasePayPlatform(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public PayChannelResultListener getChannelResultListener() {
        return channelResultListener;
    }

    public void setChannelResultListener(PayChannelResultListener listener) {
        this.channelResultListener = listener;
    }

    public boolean isSupportPay() {
        return true;
    }

    public abstract void startPay(Context context, Bundle params, PayListener<T> listener);
}
