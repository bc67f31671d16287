/*
 * Turns a pay-status broadcast into a call to payStatusFunction with the success flag, code and
 * message read from its extras.
 */
package com.cytavel.evehicle.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 支付状态广播
 */
class PayStatusReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_PAY_STATUS = "action_pay_status"
        const val EXTRA_PAY_STATUS = "extra_pay_status"
        const val EXTRA_PAY_CODE = "extra_pay_code"
        const val EXTRA_PAY_MSG = "extra_pay_msg"
    }

    /**
     * While this is unset, received broadcasts are ignored.
     */
    var payStatusFunction: ((Boolean, Int, String?) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Missing extras give false and -1001; the message may be null.
        val status = intent.getBooleanExtra(EXTRA_PAY_STATUS, false)
        val code = intent.getIntExtra(EXTRA_PAY_CODE, -1001)
        val msg = intent.getStringExtra(EXTRA_PAY_MSG)

        payStatusFunction?.invoke(status, code, msg)
    }
}
