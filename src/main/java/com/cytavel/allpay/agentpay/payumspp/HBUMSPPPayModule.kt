/*
 * Starts a payment through a third-party SDK platform chosen from the order's channel code and
 * routes the results back through the BasePayModule callbacks. startPay validates the pre-order
 * data, resolves a platform name with PayPlatformTypeTransfer and registers lifecycle handling. It
 * then launches the platform with the order's extra data as JSON. Completion can come from the
 * SDK's PayListener or from onForeground, and both branch on isReady.
 */
package com.cytavel.allpay.agentpay.payumspp

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.base.BasePayModule
import com.cytavel.allpay.agentpay.contanst.PayErrorTypes
import com.cytavel.allpay.agentpay.utils.PayPlatformTypeTransfer
import com.cytavel.allpay.paycomponent.model.entity.ComponentData
import com.cytavel.allpay.utils.JsonUtils
import com.cytavel.thirdpartypay.HelloThirdPartyPay
import com.cytavel.thirdpartypay.listener.PayChannelResultListener
import com.cytavel.thirdpartypay.listener.PayListener

class HBUMSPPPayModule(activity: Activity) : BasePayModule(activity) {
    override fun startPay(bundle: Bundle?) {
        // The cast is unchecked against other types: a non-null value that is not ComponentData
        // throws ClassCastException instead of reaching the failure branch.
        componentData = bundle
            ?.getSerializable("preOrderInfo") as ComponentData?
        if (componentData == null || componentData?.getExtra() == null) {
            callbackFailed(
                PayErrorTypes.UNKNOWN_ERROR.errorCode,
                PayErrorTypes.UNKNOWN_ERROR.errorMsg, true
            )
            return
        }
        val channelCode = componentData?.getChannel()

        // A channel code with no mapping ends here with UNKNOWN_ERROR.
        val platformType = PayPlatformTypeTransfer.toPlatformName(channelCode)
        if (platformType.isNullOrEmpty()) {
            callbackFailed(
                PayErrorTypes.UNKNOWN_ERROR.errorCode,
                PayErrorTypes.UNKNOWN_ERROR.errorMsg, true
            )
            return
        }
        val platform = HelloThirdPartyPay.getPlatform(activity, platformType)
        // Also fails when the SDK returns no platform for the name or the platform reports it
        // cannot pay.
        if (platform == null || !platform.isSupportPay) {
            callbackFailed(
                PayErrorTypes.UNKNOWN_ERROR.errorCode,
                PayErrorTypes.UNKNOWN_ERROR.errorMsg, true
            )
            return
        }
        // Raw channel results from the SDK are forwarded unchanged to the inherited
        // channelResultListener, if one is set.
        platform.setChannelResultListener(object : PayChannelResultListener {
            override fun onResult(data: String) {
                channelResultListener?.onResult(data)
            }
        })
        // Called only after every validation has passed, so a failed start never registers
        // lifecycle handling.
        registerLifecycle()
        val intent = Bundle()
        intent.putString(
            "payParams",
            JsonUtils.toJson(componentData?.let { it.getExtra() })
        )
        platform.startPay(activity, intent, object : PayListener<String?> {
            override fun onSuccess(data: String?) {
                // When isReady, success goes through payCompose with the channel code as both
                // channel arguments; otherwise success is reported with an empty string.
                if (isReady) {
                    payCompose(null, channelCode, channelCode)
                } else {
                    callbackSuccess("")
                }
            }

            override fun onFailed(errorCode: Int, errorMessage: String) {
                callbackFailed(errorCode, errorMessage, true)
            }
        })
    }

    /**
     * After the base handling, this picks payCompose or payNormal by isReady and passes
     * getChannel() as both channel arguments.
     */
    override fun onForeground() {
        super.onForeground()
        val channel = getChannel()
        if (isReady) {
            payCompose(null, channel, channel)
        } else {
            payNormal(null, channel, channel)
        }
    }
}
