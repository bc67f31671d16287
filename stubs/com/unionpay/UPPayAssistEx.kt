/*
 * Stands in for UnionPay's control SDK, which Maven Central does not serve. There is no UnionPay
 * app to open: startPay opens the stand-in's own page for a result, which answers the caller's
 * onActivityResult with pay_result "fail" (not paid) unless a test set [UPPayAssistEx.nextPayResult];
 * the last request is kept for tests.
 */
package com.unionpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle

object UPPayAssistEx {
    @JvmStatic
    var lastPayInfo: String? = null

    @JvmStatic
    var lastMode: String? = null

    /** Set by a test only: the pay_result the next payment answers ("success", "fail" or "cancel"). */
    @JvmStatic
    var nextPayResult: String? = null

    @JvmStatic
    fun startPay(activity: Activity, spId: String?, sysProvider: String?, payInfo: String?, mode: String?): Int {
        lastPayInfo = payInfo
        lastMode = mode
        val answer = Intent(activity, UPPayResultActivity::class.java).putExtra("pay_result", nextPayResult ?: "fail")
        nextPayResult = null
        activity.startActivityForResult(answer, 10)
        return 0
    }
}

/** The stand-in's page: hands its pay_result back to the page that asked and closes. */
class UPPayResultActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra("pay_result", intent.getStringExtra("pay_result")))
        finish()
    }
}
