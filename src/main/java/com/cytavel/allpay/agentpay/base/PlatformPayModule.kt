package com.cytavel.allpay.agentpay.base

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.agentpay.utils.PayPlatformTypeTransfer
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.thirdpartypay.HelloThirdPartyPay
import com.cytavel.thirdpartypay.listener.PayChannelResultListener
import com.cytavel.thirdpartypay.listener.PayListener

/**
 * A bank channel module: the gateway's pay data goes to the channel's bank platform under
 * "preOrderInfo"; a result the bank cannot tell (-110) is asked of the gateway by the first order.
 */
abstract class PlatformPayModule(activity: Activity) : BasePayModule(activity) {

    /** What the platform gets: the credential's params by default. */
    open fun payParams(data: ComponentData): String? = data.credential?.params

    override fun startPay(bundle: Bundle?) {
        val data = bundle?.getSerializable("preOrderInfo") as? ComponentData
        componentData = data
        val platform = data?.let { HelloThirdPartyPay.getPlatform(activity, PayPlatformTypeTransfer.toPlatformName(it.channel)) }
        if (data == null || platform == null) {
            callbackFailed(PayErrorTypes.UNKNOWN_ERROR.errorCode, PayErrorTypes.UNKNOWN_ERROR.errorMsg)
            return
        }
        platform.setChannelResultListener(object : PayChannelResultListener {
            override fun onResult(data: String) {
                channelResultListener?.onResult(data)
            }
        })
        platform.startPay(activity, Bundle().apply { putString("preOrderInfo", payParams(data)) }, object : PayListener<String> {
            override fun onSuccess(data: String) = callbackSuccess("SUCCESS")

            override fun onFailed(code: Int, message: String) {
                if (code == -110) getPayResult(getFirstOrder(), null)
                else callbackFailed(code, message)
            }
        })
    }
}
