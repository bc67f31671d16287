/*
 * Passes the ABC pay status broadcast to whatever callback ABCPayPlatform has attached, turning
 * the intent extras into status, code and message arguments.
 */
package com.cytavel.abcpay.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ABCPayStatusReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_ABC_PAY_STATUS = "action_abc_pay_status"
        const val ABC_PAY_STATUS = "abcpay_status"
        const val ABC_PAY_CODE = "abcpay_code"
        const val ABC_PAY_MSG = "abcpay_msg"
    }

    var payStatusFunction: ((Boolean, Int?, String?) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {
        val payStatus = intent.getBooleanExtra(ABC_PAY_STATUS, false)
        // The code defaults to -1001 when the intent has no code extra, which is true of every
        // broadcast ABCPayResultActivity sends.
        val code = intent.getIntExtra(ABC_PAY_CODE, -1001)
        val msg = intent.getStringExtra(ABC_PAY_MSG)

        // If no callback is attached, the broadcast is dropped.
        payStatusFunction?.invoke(payStatus, code, msg)
    }

}
