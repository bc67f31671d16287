/*
 * Runs a payment through the WeChat OpenSDK. isSupportPay creates the API object, reads the app id
 * from the init config and fails with -1001 when the app is not installed. startPay registers a
 * local receiver for the pay-finish broadcast and sends a PayReq built from the JSON order
 * payload. The receiver drops repeats, maps the result code to listener calls and then unregisters
 * itself. startPay relies on the msgApi that isSupportPay sets, so it must be reached through
 * doPay.
 */
package com.cytavel.allpay.agentpay.paywx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytavel.allpay.agentpay.BaseIPayCoreModule;
import com.cytavel.allpay.agentpay.paywx.model.entity.WXPayQuestModel;
import com.cytavel.allpay.init.AllPayConfig;
import com.cytavel.allpay.init.InitDataHolder;
import com.cytavel.allpay.utils.JsonUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class HBWXIPayCoreModule extends BaseIPayCoreModule {
    public HBWXIPayCoreModule() {
    }

    public HBWXIPayCoreModule(Activity activity) {
        super(activity);
    }

    /**
     * Static and shared by all instances. initWXPay overwrites it from AllPayConfig when a config
     * is present, and goPay registers with whatever value it holds.
     */
    public static String APP_ID = "WX_APP_ID_PLACEHOLDER";

    private int receiveCode;
    private long receiveTime;
    private IWXAPI msgApi;

    private PayFinishReceiver payFinishReceiver;


    @Override
    protected boolean isSupportPay() {
        //第一步：初始化微信支付通道
        initWXPay(mActivity);
        if (!msgApi.isWXAppInstalled()) {
            if (listener != null) {
                listener.onFailed(-1001, "您的手机未安装微信,请安装后继续支付！");
            }
            return false;
        }
        return super.isSupportPay();
    }

    @Override
    public void startPay(String orderInfo) {
        // Resetting these means the first broadcast after startPay is never treated as a
        // duplicate.
        receiveTime = 0;
        receiveCode = -1;
        //第二步：注册支付结果的广播
        payFinishReceiver = new PayFinishReceiver();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(payFinishReceiver,
                new IntentFilter("com.carkey.paymoudle.pay.finish"));
        //第三步：请求微信支付
        goPay(orderInfo);
    }

    /**
     * 去支付
     */
    private void goPay(String orderInfo) {
        // The payload is JSON whose fields map one to one onto PayReq, with packValue becoming
        // packageValue and mchId becoming partnerId.
        WXPayQuestModel payInfo = JsonUtils.fromJson(orderInfo, WXPayQuestModel.class);
        PayReq req = new PayReq();
        req.appId = payInfo.getAppId();
        req.nonceStr = payInfo.getNonceStr(); //随机字符串
        req.packageValue = payInfo.getPackValue();
        req.partnerId = payInfo.getMchId();
        req.prepayId = payInfo.getPrepayId();
        req.timeStamp = payInfo.getTimeStamp();
        req.sign = payInfo.getPaySign();
        //发送请求前先将应用注册到微信
        msgApi.registerApp(APP_ID);
        msgApi.sendReq(req);
    }

    private void initWXPay(Activity activity) {
        AllPayConfig allPayConfig = InitDataHolder.INSTANCE.getAppConfig();
        if (allPayConfig != null) {
            APP_ID = allPayConfig.getWxAppId();
        }
        msgApi = WXAPIFactory.createWXAPI(activity, null);
    }

    private class PayFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.carkey.paymoudle.pay.finish".equalsIgnoreCase(intent.getAction())) {
                int resultCode = intent.getIntExtra("resultCode", -1);
                long inTime = System.currentTimeMillis();
                //防止重复提交多次，微信调起支付多次回调
                if (receiveTime != 0 && inTime - receiveTime < 2000 && receiveCode == resultCode) {
                    return;
                }
                receiveTime = inTime;
                receiveCode = resultCode;

                // With no listener set, neither callback fires and the receiver stays registered,
                // though the code and time are still recorded.
                if (listener != null) {
                    if (iChannelResultListener != null) {
                        iChannelResultListener.onResult(receiveCode == 0 ? "SUCCESS" : String.valueOf(resultCode));
                    }
                    if (receiveCode == 0) {
                        listener.onSuccess("支付成功");
                    } else if (receiveCode == -2) {
                        listener.onFailed(-1003, "已取消支付");
                    } else if (receiveCode == -1) {
                        listener.onFailed(-1001, "支付失败");
                    } else {
                        listener.onFailed(-1001, "支付失败");
                    }
                    abortReceiver();
                }
            }
        }
    }

    private void abortReceiver() {
        if (payFinishReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(payFinishReceiver);
            payFinishReceiver = null;
        }
    }


}
