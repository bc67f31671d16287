/*
 * Stands in for Alipay's client SDK (com.alipay.sdk.app.PayTask), which Maven Central does not
 * serve. No Alipay app is reached: every payment answers "6001" (the user left without paying),
 * unless a test set [nextResultStatus] for the next call.
 */
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {

    /** Blocks like the SDK and answers resultStatus/result/memo. */
    fun payV2(orderInfo: String?, showLoading: Boolean): Map<String, String> {
        val status = nextResultStatus ?: UNPAID
        nextResultStatus = null
        lastOrderInfo = orderInfo
        return mapOf("resultStatus" to status, "result" to "", "memo" to "")
    }

    companion object {
        const val UNPAID = "6001"

        /** Set by a test only: the status the next payV2 answers. */
        @Volatile
        @JvmStatic
        var nextResultStatus: String? = null

        @Volatile
        @JvmStatic
        var lastOrderInfo: String? = null
    }
}
