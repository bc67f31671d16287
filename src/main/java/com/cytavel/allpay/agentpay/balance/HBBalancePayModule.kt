package com.cytavel.allpay.agentpay.balance

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.base.BasePayModule
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.paycomponent.model.entity.ComponentData

/**
 * Balance pay: the gateway has already paid; "success" or "fail" ends it (fail with the gateway's
 * message or the default), any other state is polled by the first order.
 */
class HBBalancePayModule(activity: Activity) : BasePayModule(activity) {
    override fun startPay(bundle: Bundle?) {
        val data = bundle?.getSerializable("preOrderInfo") as? ComponentData
        componentData = data
        when {
            data == null -> callbackFailed(PayErrorTypes.UNKNOWN_ERROR.errorCode, PayErrorTypes.UNKNOWN_ERROR.errorMsg)
            "success".equals(data.status, true) -> callbackSuccess("SUCCESS")
            "fail".equals(data.status, true) -> callbackFailed(
                PayErrorTypes.TOKEN_OR_BALANCE_STATUS_FAILED.errorCode,
                data.payFailMsg?.takeIf { it.isNotEmpty() } ?: PayErrorTypes.TOKEN_OR_BALANCE_STATUS_FAILED.errorMsg
            )
            else -> payNormal(null, data.channel, null)
        }
    }
}
