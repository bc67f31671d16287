/*
 * Stands in for China Construction Bank's net-pay SDK, which Maven Central does not serve. No bank
 * is reached: pay() answers SUCCESS=false (not paid), unless a test set [nextSuccess] for the next
 * payment.
 */
package com.ccb.ccbnetpay.platform

import android.app.Activity
import com.ccb.ccbnetpay.message.CcbPayResultListener

class CcbPayPlatform private constructor(
    val activity: Activity?,
    val listener: CcbPayResultListener?,
    val params: String?,
    val payStyle: Platform.PayStyle?
) : Platform() {

    /** Starts the payment. */
    fun a() {
        val success = nextSuccess ?: "false"
        nextSuccess = null
        lastParams = params
        listener?.onSuccess(mapOf("SUCCESS" to success))
    }

    class Builder {
        private var activity: Activity? = null
        private var listener: CcbPayResultListener? = null
        private var params: String? = null
        private var payStyle: Platform.PayStyle? = null

        fun a(activity: Activity) = apply { this.activity = activity }
        fun a(listener: CcbPayResultListener) = apply { this.listener = listener }
        fun a(params: String) = apply { this.params = params }
        fun a(payStyle: Platform.PayStyle) = apply { this.payStyle = payStyle }

        /** Builds the platform. */
        fun a() = CcbPayPlatform(activity, listener, params, payStyle)
    }

    companion object {
        /** Set by a test only: the SUCCESS value the next payment answers. */
        @JvmStatic
        var nextSuccess: String? = null

        @JvmStatic
        var lastParams: String? = null
    }
}
