package com.cytavel.allpay.agentpay.base

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.BaseIPayCoreModule
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.agentpay.listener.IAllPayListener
import com.cytavel.allpay.agentpay.listener.IChannelResultListener
import com.cytavel.allpay.paycomponent.model.entity.ComponentData

/**
 * A channel module that hands the gateway's pay data ("preOrderInfo", a ComponentData) to the
 * channel's core module and reports what that module reports; no data or no module fails at once.
 */
abstract class CorePayModule(activity: Activity) : BasePayModule(activity) {

    abstract fun createCore(data: ComponentData): BaseIPayCoreModule?

    override fun startPay(bundle: Bundle?) {
        componentData = bundle?.getSerializable("preOrderInfo") as? ComponentData
        val core = componentData?.let { createCore(it) }
        if (core == null) {
            callbackFailed(PayErrorTypes.UNKNOWN_ERROR.errorCode, PayErrorTypes.UNKNOWN_ERROR.errorMsg)
            return
        }
        core.setChannelData(payType)
        core.listener = object : IAllPayListener {
            override fun onSuccess(message: String?) = callbackSuccess(message ?: "SUCCESS")

            override fun onFailed(code: Int, message: String?) = callbackFailed(code, message ?: PayErrorTypes.UNKNOWN_ERROR.errorMsg)
        }
        core.channelResultListener = IChannelResultListener { channelResultListener?.onResult(it) }
        core.doPay()
    }
}
