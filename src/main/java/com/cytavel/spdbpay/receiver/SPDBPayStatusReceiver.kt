/*
 * Turns a payment-status broadcast into a call on an optional callback, passing along the success
 * flag, code and message extras named by the companion constants.
 */
package com.cytavel.spdbpay.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 状态信息接收器
 */
class SPDBPayStatusReceiver : BroadcastReceiver() {

    companion object{
        const val ACTION_SPDB_PAY_STATUS = "action_spdb_pay_status"

        const val SPDB_PAY_STATUS = "spdbpay_status"

        const val SPDB_PAY_CODE = "spdbpay_code"

        const val SPDB_PAY_MSG = "spdbpay_msg"
    }

    /**
     * Must be set before broadcasts arrive; while it is null, each received status is dropped.
     */
    var payStatusFunction : ((success:Boolean,code:Int,msg:String?) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {
        val success = intent.getBooleanExtra(SPDB_PAY_STATUS,false)
        // An intent without the status extras reports failure with code -1001 and a null message.
        val code = intent.getIntExtra(SPDB_PAY_CODE,-1001)
        val msg = intent.getStringExtra(SPDB_PAY_MSG)

        payStatusFunction?.invoke(success,code,msg)
    }
}
