/*
 * Stands in for Bank of China's e-pay SDK, which Maven Central does not serve. No bank is
 * reached: each payment answers on the "bocpay" channel with orderStatus "2" (left unpaid), unless
 * a test set [nextOrderStatus] for the next call.
 */
package com.boc.epay

import android.app.Activity

object BocEpaySdkMain {
    /** Set by a test only: the orderStatus the next call answers. */
    @JvmStatic
    var nextOrderStatus: String? = null

    /** Set by a test only: the raw result text the next call answers. */
    @JvmStatic
    var nextResult: String? = null

    @JvmStatic
    fun a(activity: Activity, payInfo: String?, callback: BocEpayCallback) {
        val status = nextOrderStatus ?: "2"
        val result = nextResult ?: "{\"orderStatus\":\"$status\"}"
        nextOrderStatus = null
        nextResult = null
        callback.onSuccess("bocpay", result)
    }
}
