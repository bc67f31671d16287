/*
 * Registers the payment channel under the name given in its annotation and runs a payment by
 * opening the transit activity with the pre-order string. It then relays that activity's single
 * result to both the caller's listener and the channel result listener.
 */
package com.cytavel.cmbpay

import android.content.Context
import android.os.Bundle
import com.cytavel.payannotation.annotation.ThirdPartyPayService
import com.cytavel.thirdpartypay.listener.PayListener
import com.cytavel.thirdpartypay.module.base.BasePayPlatform

@ThirdPartyPayService(name = "CMB_PAY")
class CMBPayPlatform(context: Context) : BasePayPlatform<String>(context) {

    private var listener: PayListener<String>? = null

    override fun startPay(context: Context, bundle: Bundle?, listener: PayListener<String>) {
        this.listener = listener
        // With a null bundle nothing starts and neither listener is ever called.
        bundle?.let {
            // A missing pre-order entry becomes an empty string, which the activity then fails to
            // parse.
            val preOrderInfo = it.getString("preOrderInfo", "")
            HbCmbPayActivity.open(context, preOrderInfo, object : HbCmbPayActivity.CallBack {
                override fun onFail(code: Int, msg: String) {
                    listener.onFailed(code, msg)
                    // The channel listener receives the numeric failure code as text, while
                    // success is reported to it as "0".
                    channelResultListener?.onResult(code.toString())
                }

                override fun onSuccess() {
                    listener.onSuccess("")
                    channelResultListener?.onResult("0")
                }

            })
        }
    }

}
