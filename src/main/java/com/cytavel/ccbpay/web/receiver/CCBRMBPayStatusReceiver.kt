/*
 * Receives the pay-status broadcast and forwards its code, success flag and message to a callback
 * that the registering code assigns.
 */
package com.cytavel.ccbpay.web.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 人行数字币广播
 */
class CCBRMBPayStatusReceiver : BroadcastReceiver() {

    companion object {

        /**
         * Default for the code extra, so a broadcast without one reaches the callback as -110
         * rather than 0.
         */
        const val ERROR_CODE_NEED_REQUEST_RESULT = -110

        const val ACTION_PAY_STATUS = "action_ccb_rbm_pay_status"

        const val EXTRA_PAY_CODE = "extra_pay_code"

        const val EXTRA_PAY_STATUS = "extra_pay_status"

        const val EXTRA_PAY_MSG = "extra_pay_msg"

    }

    /**
     * Stays null until assigned, and matching broadcasts received before then are dropped.
     */
    var payStatusFunction: ((payStatus: Boolean, code: Int, msg: String?) -> Unit)? =
        null

    override fun onReceive(context: Context, intent: Intent) {
        // The action is matched ignoring case.
        if (ACTION_PAY_STATUS.equals(intent.action, true)) {
            val errorCode = intent.getIntExtra(EXTRA_PAY_CODE, ERROR_CODE_NEED_REQUEST_RESULT)
            val payStatus = intent.getBooleanExtra(EXTRA_PAY_STATUS, false)
            val extraPayMsg = intent.getStringExtra(EXTRA_PAY_MSG)
            payStatusFunction?.invoke(payStatus, errorCode, extraPayMsg)
        }
    }

}
