/*
 * Runs a payment through the bank SDK Engine. startPay initializes the SDK once, then launchSDKPay
 * opens the bank flow and waits for the local broadcast that SPDBPayResultActivity sends with the
 * outcome. The flags SPDBPayConstant.hasInit (init started) and isInitialized (init finished)
 * decide whether to initialize, pay directly or refuse. The listener from the latest startPay is
 * kept so that an init failure can be reported to it.
 */
package com.cytavel.spdbpay

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import cn.com.raldato.spdbpay.Engine
import com.cytavel.payannotation.annotation.ThirdPartyPayService
import com.cytavel.spdbpay.receiver.SPDBPayStatusReceiver
import com.cytavel.thirdpartypay.listener.PayListener
import com.cytavel.thirdpartypay.module.base.BasePayPlatform

@ThirdPartyPayService(name = "SPDB_PAY")
class SPDBPayPlatform(context: Context) : BasePayPlatform<String>(context) {

    /**
     * Created on demand when a payment starts and dropped after the first status broadcast is
     * handled.
     */
    private var mPayStatusReceiver:SPDBPayStatusReceiver? = null
    private var listener: PayListener<String>? = null

    private fun initSDK(context: Context, callback: () -> Unit){
        try {
            Engine.init(context.applicationContext as Application, false) {
                callback()
            }
        }catch (e:Exception){
            // Clearing hasInit lets a later startPay try initialization again.
            SPDBPayConstant.hasInit = false
            listener?.onFailed(-1001,"网络异常,请稍后再试")
        }
    }

    private fun launchSDKPay(
        params: Bundle?,
        context: Context,
        listener: PayListener<String>
    ) {
        // With null params nothing is launched and the listener is never called.
        params?.also { safeParam ->
            registerReceiver(context)
            val preOrderInfo = safeParam.getString(
                "preOrderInfo",
                ""
            )
            // preOrderInfo becomes the query of the main.login route; an absent key yields
            // "main.login?&LaunchSPDBBankAPP=yes".
            Engine.pay("main.login?${preOrderInfo}&LaunchSPDBBankAPP=yes")
            // 监听支付状态
            mPayStatusReceiver?.payStatusFunction = { isPaySuccess: Boolean, code: Int, msg: String? ->
                if (isPaySuccess) {
                    listener.onSuccess("支付成功")
                } else {
                    listener.onFailed(code, msg ?: "")
                }
                unregisterReceiver(context)
                mPayStatusReceiver?.payStatusFunction = null
            }
        }
    }

    /**
     * 注册浦发银行支付状态广播接收器
     */
    private fun registerReceiver(context: Context) {
        // Keeps a single receiver instance per platform object instead of creating one per call.
        if (mPayStatusReceiver == null) {
            mPayStatusReceiver = SPDBPayStatusReceiver()
        }
        // 动态注册浦发银行的广播
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(mPayStatusReceiver!!, IntentFilter("action_spdb_pay_status"))
    }

    /**
     * 解注册
     */
    internal fun unregisterReceiver(context: Context) {
        if (mPayStatusReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mPayStatusReceiver!!)
            mPayStatusReceiver = null
        }
    }

    /**
     * Synchronized on this instance so two concurrent calls cannot both see hasInit false and
     * start init twice.
     */
    @Synchronized
    override fun startPay(context: Context, params: Bundle?, listener: PayListener<String>) {
        this.listener = listener
        if (!SPDBPayConstant.isInitialized) {
            // hasInit true with isInitialized false means init is still running, so a second call
            // is refused with -1001.
            if (!SPDBPayConstant.hasInit) {
                SPDBPayConstant.hasInit = true
                initSDK(context){
                    SPDBPayConstant.isInitialized = true
                    // 配置结果activity
                    Engine.setPayActivity("payResult",SPDBPayResultActivity::class.java)
                    launchSDKPay(params,context,listener)
                }
            } else {
                listener.onFailed(-1001,"网络异常,请稍后再试") // 重复调用
            }
        } else {
            launchSDKPay(params,context,listener)
        }
    }
}
