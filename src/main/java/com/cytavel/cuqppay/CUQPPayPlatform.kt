/*
 * Registers the CUQP_PAY platform, which reads preOrderInfo and envType from the bundle and opens
 * CMQPPayActivity with them. It passes the outcome to the caller's PayListener and to
 * channelResultListener as a string code: "0" on success, or the failure code such as "-1003" for
 * a cancel.
 */
package com.cytavel.cuqppay

import android.content.Context
import android.os.Bundle
import com.cytavel.payannotation.annotation.ThirdPartyPayService
import com.cytavel.thirdpartypay.listener.PayListener
import com.cytavel.thirdpartypay.module.base.BasePayPlatform

@ThirdPartyPayService(name = "CUQP_PAY")
class CUQPPayPlatform(context: Context) : BasePayPlatform<String>(context) {

    private var listener: PayListener<String>? = null

    override fun startPay(context: Context, bundle: Bundle?, listener: PayListener<String>) {
        this.listener = listener
        // With a null bundle nothing is launched and neither listener is ever called.
        bundle?.run {
            val preOrderInfo = getString("preOrderInfo", "")
            // An absent envType falls back to "00", and an absent preOrderInfo becomes "".
            val env = getString("envType", "00")
            CMQPPayActivity.open(
                context,
                preOrderInfo,
                env,
                object : CMQPPayActivity.CallBack {
                    override fun onFail(code: Int, msg: String) {
                        listener.onFailed(code, msg)
                        channelResultListener?.onResult(code.toString())
                    }

                    override fun onSuccess() {
                        listener.onSuccess("")
                        channelResultListener?.onResult("0")
                    }
                }
            )
        }
    }


}
