/*
 * Stands in for the Agricultural Bank of China's app caller SDK, which Maven Central does not
 * serve. No bank app is reached: the call returns at once to the result activity named by
 * [schemePath], as the bank app would, with an unpaid status ([nextStatus] set by a test only
 * changes the next answer; "0000" is the bank's paid status).
 */
package com.example.caller

import android.app.Activity
import android.content.Intent

object BankABCCaller {
    /** Set by a test only: the STT the next call answers. */
    @JvmStatic
    var nextStatus: String? = null

    @JvmStatic
    fun a(activity: Activity, appId: String?, schemePath: String?, method: String?, payInfo: String?) {
        val status = nextStatus ?: "UNPAID"
        nextStatus = null
        val intent = Intent().setClassName(activity, schemePath ?: return)
        intent.putExtra("from_bankabc_param", "STT=$status")
        activity.startActivity(intent)
    }
}
