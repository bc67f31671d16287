/*
 * Receives a payment-status broadcast and passes its three extras to the callback in
 * payStatusFunction. The extras are read under the companion-object key constants: a missing
 * status reads as false, a missing code as -1001, and a missing message as null. If no callback is
 * set, the broadcast is dropped without effect.
 */
package com.cytavel.bocpay.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 中行支付广播接收者
 */
class BOCPayStatusReceiver:BroadcastReceiver() {

    companion object{
        /**
         * bocPay inAppAction
         */
        const val ACTION_BOC_PAY_STATUS = "action_boc_pay_status"

        const val BOC_PAY_STATUS = "bocpay_status"

        const val BOC_PAY_MSG = "bocpay_msg"

        const val BOC_PAY_CODE = "bocpay_code"
    }

    var payStatusFunction : ((payStatus:Boolean,payCode:Int,payMsg:String?) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {

            val bocPayStatus = intent.getBooleanExtra(BOC_PAY_STATUS,false)

            val bocPayCode = intent.getIntExtra(BOC_PAY_CODE,-1001)

            val bocPayMsg = intent.getStringExtra(BOC_PAY_MSG)

            payStatusFunction?.invoke(bocPayStatus,bocPayCode,bocPayMsg)

    }

}
