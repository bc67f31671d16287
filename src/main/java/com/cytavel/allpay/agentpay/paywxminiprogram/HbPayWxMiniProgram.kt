/*
 * Launches a WeChat mini program to take a payment and learns the result from a local broadcast.
 * startPay builds a launch request from channelData, appends the encoded params to the page path,
 * sends it through api, and then registers a PayFinishReceiver for a fixed action. When that
 * broadcast arrives, code 0 counts as success and any other code as failure. The outcome reaches
 * both listeners only when listener is set. The receiver then unregisters itself through
 * abortReceiver.
 */
package com.cytavel.allpay.agentpay.paywxminiprogram

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cytavel.allpay.agentpay.BaseIPayCoreModule
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.utils.EncryptUtil
import com.cytavel.allpay.utils.WXMiniProgramDebugTool
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信小程序支付
 */
class HbPayWxMiniProgram(var activity: Activity) : BaseIPayCoreModule(activity) {

    /**
     * Holds the code from the last result broadcast; 0 means success, and -1 is the value used
     * when the intent carries no "code" extra.
     */
    private var receiveCode = 0

    private var payFinishReceiver: PayFinishReceiver? = null

    val api: IWXAPI

    init {
        // The WeChat API handle is bound to the wxAppId from the shared app config, so that config
        // should be loaded before this module is built.
        api = WXAPIFactory.createWXAPI(
            activity, InitDataHolder.appConfig?.wxAppId
        )
    }

    override fun startPay(preOrderInfo: String?) {
        channelData?.let {
            val req = WXLaunchMiniProgram.Req()
            req.userName = it.userName // 填小程序原始id
            // params is Base64-encoded and passed as the baseJson query parameter, so the mini
            // program page must decode it from that key.
            req.path = it.path + "?baseJson=" + EncryptUtil.base64EncodeStr(params) ///拉起小程序页面的可带参路径，不填默认拉起小程序首页//对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
            req.miniprogramType = WXMiniProgramDebugTool.getRequestEnvType(activity)// 可选打开 开发版，体验版和正式版
            api.sendReq(req)
            // The receiver is registered only after the request is sent, and only when channelData
            // is non-null; without channelData, nothing is launched or awaited.
            payFinishReceiver = PayFinishReceiver()
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                payFinishReceiver!!,
                IntentFilter("com.cytavel.pay.wechat.miniprogram")
            )
        }
    }

    override fun isSupportPay(): Boolean {
        val isSupportMiniProgram = api.isWXAppInstalled
        // When WeChat is missing, listener gets -1001 and the base class check is skipped.
        if (isSupportMiniProgram == false) {
            listener?.onFailed(-1001, "您的手机未安装微信,请安装后继续支付！")
            return false
        }
        return super.isSupportPay()
    }

    inner class PayFinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.cytavel.pay.wechat.miniprogram" == intent.action) {
                val code = intent.getIntExtra("code", -1)
                val msg = intent.getStringExtra("msg")
                receiveCode = code
                // The result is forwarded only when listener is non-null, but the receiver is
                // unregistered in every case below.
                listener?.let {
                    if (receiveCode == 0) {
                        iChannelResultListener?.onResult("SUCCESS")
                        listener?.onSuccess("支付成功")
                    } else {
                        iChannelResultListener?.onResult(code.toString())
                        listener?.onFailed(code, msg ?: "支付失败")
                    }
                }
                abortReceiver()
            }
        }
    }

    private fun abortReceiver() {
        payFinishReceiver?.let {
            // The field is cleared after unregistering, so a second call does nothing.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(payFinishReceiver!!)
            payFinishReceiver = null
        }
    }
}
