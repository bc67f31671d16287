/*
 * Stands in for UnionPay's control SDK, which Maven Central does not serve. There is no UnionPay
 * app to open, so a payment gets no result (as when the user comes back without paying); the last
 * request is kept for tests.
 */
package com.unionpay

import android.app.Activity

object UPPayAssistEx {
    @JvmStatic
    var lastPayInfo: String? = null

    @JvmStatic
    var lastMode: String? = null

    @JvmStatic
    fun startPay(activity: Activity, spId: String?, sysProvider: String?, payInfo: String?, mode: String?): Int {
        lastPayInfo = payInfo
        lastMode = mode
        return 0
    }
}
