/*
 * Runs a BOC ePay payment for the BOC_PAY channel and turns the outcome into PayListener
 * callbacks. startPay registers a local broadcast receiver, then passes the preOrderInfo string to
 * the SDK together with a callback. The SDK callback maps the returned order status to success,
 * failure or cancel. The receiver's payStatusFunction handles the action_boc_pay_status broadcast
 * that BOCPayResultActivity sends. Each path that reports a result clears payStatusFunction and
 * unregisters the receiver. Nothing is started when the bundle is null or the context is not an
 * Activity.
 */
package com.cytavel.bocpay

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.boc.epay.BocEpayCallback
import com.boc.epay.BocEpaySdkMain
import com.cytavel.bocpay.model.entity.PayModel
import com.cytavel.bocpay.receiver.BOCPayStatusReceiver
import com.cytavel.payannotation.annotation.ThirdPartyPayService
import com.cytavel.thirdpartypay.listener.PayListener
import com.cytavel.thirdpartypay.module.base.BasePayPlatform

@ThirdPartyPayService(name = "BOC_PAY")
class BOCPayPlatform(context: Context) : BasePayPlatform<String>(context) {

    /**
     * Replaced on every startPay call; the SDK callback and the broadcast handler use the listener
     * parameter they captured, not this field.
     */
    private var listener: PayListener<String>? = null
    private var mPayStatusReceiver: BOCPayStatusReceiver? = null
    /**
     * Order status codes from PayModel.orderStatus: "1" is success, "5" is failure and "2" is
     * cancel. Any other value leaves the outcome to the broadcast.
     */
    private val BOC_SUCCESS = "1"
    private val BOC_FAIL = "5"
    private val BOC_CANCEL = "2"

    private fun registerReceiver(context: Context) {
        // An existing receiver instance is reused; only unregisterReceiver discards it.
        if (mPayStatusReceiver == null) {
            mPayStatusReceiver = BOCPayStatusReceiver()
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(
            mPayStatusReceiver!!, IntentFilter("action_boc_pay_status")
        )
    }

    /**
     * Does nothing when no receiver is held. The field is set to null only after the receiver is
     * unregistered.
     */
    private fun unregisterReceiver(context: Context) {
        if (mPayStatusReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mPayStatusReceiver!!)
            mPayStatusReceiver = null
        }
    }

    override fun startPay(context: Context, bundle: Bundle?, listener: PayListener<String>) {
        this.listener = listener
        if (bundle != null) {
            // When the key is missing, an empty string is passed on to the SDK.
            val preOrderInfo = bundle.getString("preOrderInfo", "")


            //BocEpaySdkMain.a()方法第一个参数必须传Activity
            if (context is Activity) {
                // The receiver is registered before the SDK call, but its payStatusFunction is
                // attached only after BocEpaySdkMain.a returns.
                registerReceiver(context)
                BocEpaySdkMain.a(context, preOrderInfo, object : BocEpayCallback {
                    override fun onSuccess(channel: String?, result: String?) {
                        // Results from any channel other than "bocpay" are ignored, and the
                        // receiver stays registered.
                        if ("bocpay" == channel) {
                            try {
                                if (TextUtils.isEmpty(result)) {
                                    // An empty result is reported as failure -110 with an empty
                                    // message, then falls through to the cleanup below.
                                    listener.onFailed(-110, "")
                                } else {
                                    val returnInfo =
                                        com.cytavel.paycommon.util.JsonUtils.fromJson(result, PayModel::class.java)
                                    // A null orderStatus becomes "", which matches no code and so
                                    // leads to the early return.
                                    val returnCode = returnInfo.orderStatus ?: ""

                                    // The base class's channelResultListener is told first. It
                                    // gets "SUCCESS" for code "1" and the raw code otherwise; for
                                    // example, "5" is passed as "5".
                                    channelResultListener?.let {
                                        it.onResult(
                                            if (BOC_SUCCESS == returnCode) {
                                                "SUCCESS"
                                            } else {
                                                returnCode
                                            }
                                        )
                                    }

                                    // "1" calls onSuccess, "5" calls onFailed(-1001) and "2" calls
                                    // onFailed(-1003). Only these three codes reach the cleanup.
                                    if (BOC_SUCCESS == returnCode) {
                                        listener.onSuccess("支付成功")
                                    } else if (BOC_FAIL == returnCode) {
                                        listener.onFailed(-1001, "中国银行支付失败")
                                    } else if (BOC_CANCEL == returnCode) {
                                        listener.onFailed(-1003, "已取消支付")
                                    } else {
                                        // Nothing reported: the result page's broadcast may still report it.
                                        return
                                    }
                                }
                            } catch (e: Exception) {
                                // A parse error reports nothing and keeps the receiver registered,
                                // so the broadcast can still deliver the result.
                                e.printStackTrace()
                                return
                            }
                            // Clearing the handler and unregistering means a later status
                            // broadcast cannot report a second result.
                            mPayStatusReceiver?.payStatusFunction = null
                            unregisterReceiver(context)
                        }
                    }
                })
                // Runs when the receiver handles the status broadcast. On failure, code and
                // message are asserted non-null, so the receiver must supply both.
                mPayStatusReceiver?.payStatusFunction = { isSuccess, code, message ->
                    if (isSuccess) {
                        listener.onSuccess("支付成功")
                    } else {
                        listener.onFailed(code!!, message!!)
                    }
                    unregisterReceiver(context)
                    mPayStatusReceiver?.payStatusFunction = null
                }
            }
        }
    }

}
