/*
 * Runs a payment through the Alipay SDK's PayTask on a new background thread and hands the result
 * map back through a Handler, which turns the result status into calls on the channel result
 * listener and the pay listener. startPay creates the handler before it starts the thread, so the
 * message always has a target. Each call starts a fresh thread.
 */
package com.cytavel.allpay.agentpay.payali;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cytavel.allpay.agentpay.BaseIPayCoreModule;
import com.cytavel.allpay.agentpay.payali.model.entity.PayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 支付宝支付
 */
public class HBAliIPayCoreModule extends BaseIPayCoreModule {

    private static final int SDK_PAY_FLAG = 1;

    private PayHandler mHandler = null;

    public HBAliIPayCoreModule() {

    }

    public HBAliIPayCoreModule(Activity activity) {
        super(activity);
    }

    @Override
    protected boolean isSupportPay() {
        return true;
    }

    @Override
    public void startPay(String preOrderInfo) {
        // The no-argument Handler constructor binds to the calling thread's Looper, so startPay
        // must run on a thread that has one, such as the main thread. handleMessage then runs on
        // that thread rather than on the pay thread.
        mHandler = new PayHandler(mActivity);
        // 在子线程调起支付宝支付，结果通过Handler交回处理
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // payV2 blocks until the payment finishes, which is why it runs on its own thread
                // instead of the caller's.
                Map<String, String> result = alipay.payV2(preOrderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Holds the context weakly so that a pending result does not keep a finished activity alive,
     * and reads the enclosing module's listener fields only when the message arrives.
     */
    private class PayHandler extends Handler {
        private WeakReference<Context> contextRef;

        PayHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    //判断resultStatus 为"9000"则代表支付成功
                    Context context = contextRef.get();
                    // Both callbacks are skipped when the context has been collected or when
                    // listener is null, even if a channel result listener is set.
                    if (context != null && listener != null) {
                        if (iChannelResultListener != null) {
                            // The channel listener gets "SUCCESS" for 9000 and the raw status
                            // otherwise, so for example "6001" is passed on as "6001".
                            iChannelResultListener.onResult(TextUtils.equals(resultStatus, "9000") ? "SUCCESS" : resultStatus);
                        }
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 支付成功
                            listener.onSuccess("支付成功");
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            // 支付结果处理中
                            listener.onFailed(-1004, "支付结果处理中，请勿重复支付，稍后再查询支付结果");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            // 支付失败
                            listener.onFailed(-1001, "支付失败");
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            // Statuses 8000 and 5000 report -1004. Statuses 4000, 6001, 6002 and
                            // 6004, and any status not listed, report -1001, and for an unlisted
                            // status the status is appended to the message.
                            listener.onFailed(-1004, "支付失败，错误码5000");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 用户取消
                            listener.onFailed(-1001, "已取消支付");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            // 网络连接出错
                            listener.onFailed(-1001, "网络异常，请稍后再试");
                        } else if (TextUtils.equals(resultStatus, "6004")) {
                            // 支付结果处理中
                            listener.onFailed(-1001, "支付结果处理中，请勿重复支付，稍后再查询支付结果");
                        } else {
                            // 其他失败
                            listener.onFailed(-1001, "支付失败，错误码" + resultStatus);
                        }

                    }
                    break;
                }
            }
        }
    }

}
