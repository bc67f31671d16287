package com.cytavel.allpay.agentpay.payaliminiprogram

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.cytavel.allpay.agentpay.base.BasePayModule
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.utils.JsonUtils

/**
 * Alipay mini program pay (an indirect channel): opens the picked channel's mini program with the
 * response's extra data as its query; back in the app the first order is polled for the result.
 */
class HBAliMiniProgramPayModule(activity: Activity) : BasePayModule(activity) {
    override fun startPay(bundle: Bundle?) {
        val data = bundle?.getSerializable("preOrderInfo") as? ComponentData
        componentData = data
        val appId = payType?.indirectAppId
        if (data == null || appId.isNullOrEmpty()) {
            callbackFailed(PayErrorTypes.UNKNOWN_ERROR.errorCode, PayErrorTypes.UNKNOWN_ERROR.errorMsg)
            return
        }
        val url = "alipays://platformapi/startapp?appId=$appId&page=" + Uri.encode(payType?.path.orEmpty()) +
            "&query=" + Uri.encode(JsonUtils.toJson(data.extra))
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            registerLifecycle()
        } catch (e: Exception) {
            callbackFailed(PayErrorTypes.UNKNOWN_ERROR.errorCode, PayErrorTypes.UNKNOWN_ERROR.errorMsg)
        }
    }

    override fun onForeground() {
        payNormal(null, getChannel(), null)
    }
}
