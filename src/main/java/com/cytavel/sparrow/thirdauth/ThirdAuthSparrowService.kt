/*
 * Handles the gateway method "auth" of service "third_auth". auth checks for an activity and a
 * type param, then startAliAuth hands the order string to the Alipay platform. Every outcome ends
 * in serviceEntity.callback. One result map is created per auth call and passed down, so each path
 * fills it and fires the callback with either code 0 plus JSON data or an error code plus msg.
 * -1001 means there is no activity or the type is unsupported, and -1002 means no Alipay platform
 * was returned.
 */
package com.cytavel.sparrow.thirdauth

import com.cytavel.alipayauth.handler.AliPayAuthPlatform
import com.cytavel.alipayauth.model.entity.AliAuthResultModel
import com.cytavel.alipayauth.model.entity.AliPayAuthInfo
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import com.cytavel.thirdpartyauth.HelloThirdPartyAuth
import com.cytavel.thirdpartyauth.listener.AuthListener

@SparrowService("third_auth")
class ThirdAuthSparrowService : BaseSparrowService() {



    private fun startAliAuth(serviceEntity: ServiceEntity, result: HashMap<String, Any>) {
        // Reads params["params"]["info"] as the order string; when the nested map is missing it
        // becomes an empty string.
        val authInfo = serviceEntity.params["params"].let { if (it == null) "" else (it as HashMap<String, Any>)["info"] as String? }
        // A null result here takes the elvis branch below with code -1002.
        val platform = HelloThirdPartyAuth.getTargetPlatform("ALIPAY") as AliPayAuthPlatform?
        platform?.also {
            val authInfo =
                AliPayAuthInfo().also {
                    // Refers to the request string read above, not to the AliPayAuthInfo being
                    // built.
                    it.orderInfo = authInfo
                }
            it.startAuth(serviceEntity.activity, authInfo, object : AuthListener<AliAuthResultModel> {
                override fun onFailed(code: String, errMsg: String) {
                    // Failure codes from the platform arrive as strings and are converted to Int
                    // for the result map.
                    onAuthFailed(result, code.toInt(), errMsg, serviceEntity)
                }

                override fun onSuccess(resultData: AliAuthResultModel) {
                    result["code"] = 0
                    // The success payload is serialized to a JSON string under "data"; no "msg"
                    // key is set on this path.
                    result["data"] = JsonUtils.toJson(resultData)
                    serviceEntity.callback.onCallback(result)
                }
            })
        } ?:  // 没有初始化
        onAuthFailed(result, -1002, "SDK未初始化", serviceEntity)
    }

    /**
     * Shared failure path: writes code and msg into the caller's map and fires the callback once.
     */
    internal fun onAuthFailed(
        result: HashMap<String, Any>,
        code: Int,
        errMsg: String,
        serviceEntity: ServiceEntity
    ) {
        result["code"] = code
        result["msg"] = errMsg
        serviceEntity.callback.onCallback(result)
    }

    @SparrowMethod("auth")
    fun auth(serviceEntity: ServiceEntity) {
        val result = HashMap<String, Any>()
        // Without an activity no auth flow is started, so the call ends at once with -1001.
        if (serviceEntity.activity == null) {
            result["code"] = -1001
            result["msg"] = "未知错误"
            serviceEntity.callback.onCallback(result)
        } else {
            val type = serviceEntity.params["type"]
            // equals on the raw param matches only a boxed Int equal to 0; a Long 0 or the string
            // "0" falls to the -1001 branch.
            if (type != null && type.equals(AuthTypeEnum.ALI.type)) {
                // 支付宝认证
                startAliAuth(serviceEntity, result)
            } else {
                onAuthFailed(result, -1001, "未知错误", serviceEntity)
            }
        }
    }
}
