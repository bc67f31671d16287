/*
 * Completes a payment from a pre-order result passed in a Bundle and reports the outcome to the
 * inherited payListener. A "success" or "fail" status is reported at once. Any other status shows
 * a loading dialog and passes the first order's identifiers to CheckOrderStatusHelper. That
 * helper's success and failure callbacks then close the dialog and report the result. The
 * payLoading field is what lets those later callbacks dismiss the dialog opened in startPay.
 */
package com.cytavel.allpay.agentpay.common

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.base.BasePayModule
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.base.dialog.PayLoading
import com.cytavel.allpay.base.helper.CheckOrderStatusHelper
import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.paycomponent.model.entity.OrderInfoBean
import com.cytavel.majia.R
import java.lang.ref.WeakReference

class HbCommonDCEPPayModule(activity: Activity) : BasePayModule(activity) {

    /**
     * Set only on the pending-status path and read by the status-check callbacks; it stays null
     * when the status is success or fail.
     */
    private var payLoading: PayLoading? = null

    private fun isDestroyedOrFinishing(activity: Activity): Boolean {
        if (activity.isDestroyed || activity.isFinishing) {
            return true
        }
        return false
    }

    override fun startPay(bundle: Bundle?) {
        // A missing bundle, a missing key or a value of another type gives null, and startPay
        // returns without notifying payListener at all.
        val payResult: ComponentData? = bundle?.getSerializable("preOrderInfo") as? ComponentData?
        payResult ?: return
        val status = payResult.getStatus()
        // Status matching ignores case, so "SUCCESS" and "Success" both take this branch.
        if ("success".equals(status, true)) {
            payListener?.let {
                it.onSuccess("SUCCESS")
            }
        } else if ("fail".equals(status, true)) {
            val message = payResult.getPayFailMsg()
            payListener?.onFailed(
                PayErrorTypes.TOKEN_OR_BALANCE_STATUS_FAILED.errorCode,
                if (message.isNullOrEmpty()) {
                    PayErrorTypes.TOKEN_OR_BALANCE_STATUS_FAILED.errorMsg
                } else {
                    message
                }
            )
        } else {
            // Only the first order is used; with no orders, businessType, orderId and guid all
            // reach the helper as null.
            val orderBean: OrderInfoBean? = payResult.getOrders()?.firstOrNull()
            payLoading = PayLoading(activity).apply {
                showLoading(activity.getString(R.string.pay_core_pay_checking))
            }
            // Falls back to 3 when appConfig, paySwitchConfig, payWithSignHandler or
            // checkOrderCount is null.
            val configAllPayServer = InitDataHolder.appConfig?.paySwitchConfig
                ?.payWithSignHandler?.let {
                    it.checkOrderCount
                }?.let {
                    it
                } ?: 3
            CheckOrderStatusHelper(WeakReference(activity)).check(
                payResult.getChannel(), null, 0L, configAllPayServer,
                3000, orderBean?.businessType, orderBean?.orderId, orderBean?.guid,
                {
                    // In both callbacks, a finishing or destroyed activity means the dialog is not
                    // dismissed and payListener is not told.
                    if (!isDestroyedOrFinishing(activity)) {
                        payLoading?.dismissLoading()
                        payListener?.onSuccess("SUCCESS")
                    }
                },
                { code, _ ->
                    if (!isDestroyedOrFinishing(activity)) {
                        payLoading?.dismissLoading()
                        // The helper's code is passed through, but its second argument is dropped
                        // for a fixed string resource.
                        payListener?.onFailed(
                            code, activity.getString(R.string.pay_core_error_text)
                        )
                    }
                }
            )
        }
    }
}
