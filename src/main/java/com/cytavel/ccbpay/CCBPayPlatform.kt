/*
 * Starts a payment with the CCB SDK and reports the outcome to a PayListener. startPay reads
 * "from" and "preOrderInfo" from the params bundle and picks one of two routes. For "CCB_RMB_PAY",
 * it registers a local broadcast receiver, opens CCBWebActivity on the order URL, and waits for
 * the "action_ccb_rbm_pay_status" broadcast that the activity sends when it closes. For any other
 * value, it URL-encodes the PROINFO segment of the order string and passes it to the SDK builder,
 * whose callback reports to both the listener and channelResultListener.
 */
package com.cytavel.ccbpay

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ccb.ccbnetpay.message.CcbPayResultListener
import com.ccb.ccbnetpay.platform.CcbPayPlatform
import com.ccb.ccbnetpay.platform.Platform
import com.cytavel.ccbpay.web.CCBWebActivity
import com.cytavel.ccbpay.web.receiver.CCBRMBPayStatusReceiver
import com.cytavel.payannotation.annotation.ThirdPartyPayService
import com.cytavel.thirdpartypay.listener.PayListener
import com.cytavel.thirdpartypay.module.base.BasePayPlatform
import java.net.URLEncoder

@ThirdPartyPayService(name = "CCB_PAY")
class CCBPayPlatform(context: Context) :
    BasePayPlatform<String>(context) {
    /**
     * Kept in a field so unregisterReceiver can find it. It is set to null after unregistering, so
     * the next register creates a new receiver.
     */
    private var mPayStatusReceiver: CCBRMBPayStatusReceiver? = null
    private var listener: PayListener<String>? = null


    /**
     * Reuses an existing receiver if there is one. Any exception is swallowed, so a failed
     * registration simply means no status callback arrives.
     */
    private fun registerReceiver(context: Context) {
        try {
            if (mPayStatusReceiver == null) {
                mPayStatusReceiver = CCBRMBPayStatusReceiver()
            }
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(mPayStatusReceiver!!, IntentFilter("action_ccb_rbm_pay_status"))
        } catch (e: Exception) {
        }
    }

    private fun unregisterReceiver(context: Context) {
        try {
            if (mPayStatusReceiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mPayStatusReceiver!!)
                mPayStatusReceiver = null
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Returns without notifying the listener when the context is not an Activity. It also does
     * nothing when params is null.
     */
    override fun startPay(context: Context, params: Bundle?, listener: PayListener<String>) {
        this.listener = listener
        val activity = context as? Activity ?: return
        params?.let {
            val from = params.getString("from", "")
            val preOrderInfo = params.getString("preOrderInfo", "")
            // The digital RMB route never reports success here. Any status broadcast is passed on
            // through onFailed with ERROR_CODE_NEED_REQUEST_RESULT and the broadcast message, and
            // the receiver is then unregistered.
            if(from == "CCB_RMB_PAY"){
                //数字人民币
                registerReceiver(activity)
                CCBWebActivity.openActivity(activity,preOrderInfo, "", null)
                mPayStatusReceiver?.payStatusFunction = { success, code, message ->
                    listener.onFailed(CCBRMBPayStatusReceiver.ERROR_CODE_NEED_REQUEST_RESULT, message?:"")
                    unregisterReceiver(context)
                    mPayStatusReceiver?.payStatusFunction = null
                }
            }else{
                // The order string is used unchanged unless it contains both markers.
                var ccbPayParams = preOrderInfo
                try {
                    // 对 &PROINFO= 与 &REFERER= 之间的值做 URL 编码
                    if (preOrderInfo.contains("&PROINFO=")) {
                        if (preOrderInfo.contains("&REFERER=")) {
                            // For example, "A=1&PROINFO=x y&REFERER=r" becomes
                            // "A=1&PROINFO=x+y&REFERER=r". If REFERER comes before PROINFO,
                            // substring throws, the catch swallows it, and the original string is
                            // sent.
                            val proinfoIndex = preOrderInfo.indexOf("&PROINFO=")
                            val refererIndex = preOrderInfo.indexOf("&REFERER=")
                            val beforeProinfo = preOrderInfo.substring(0, proinfoIndex)
                            val fromReferer = preOrderInfo.substring(refererIndex, preOrderInfo.length)
                            val proinfoValue =
                                preOrderInfo.substring(proinfoIndex + "&PROINFO=".length, refererIndex)
                            ccbPayParams = beforeProinfo + "&PROINFO=" + URLEncoder.encode(
                                proinfoValue,
                                "UTF-8"
                            ) + fromReferer
                        }
                    }
                }catch (e:Exception){
                }
                // The builder's a overloads receive the activity, the result listener, the encoded
                // params and the pay style. The chain then ends with two no-argument a calls.
                CcbPayPlatform.Builder().a(activity).a(object : CcbPayResultListener{
                    override fun onSuccess(map: Map<String, String>) {
                        // Only SUCCESS equal to "false" counts as failure. An empty map, a missing
                        // key or any other value is reported as success.
                        if (!map.isNullOrEmpty()) {
                            val success = map["SUCCESS"]?:""
                            if (success.isNotBlank() && success == "false") {
                                listener.onFailed(-1001, "支付失败,请更换其他支付渠道！")
                                channelResultListener?.onResult("-1")
                                return
                            }
                        }
                        listener.onSuccess("支付成功")
                        channelResultListener?.onResult("SUCCESS")
                    }
                    override fun onFailed(s: String) {
                        listener.onFailed(-1001, s)
                        channelResultListener?.onResult("-1")
                    }
                }).a(ccbPayParams).a(Platform.PayStyle.APP_OR_H5_PAY).a().a()
            }

        }
    }
}
