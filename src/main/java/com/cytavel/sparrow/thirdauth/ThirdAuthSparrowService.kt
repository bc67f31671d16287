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



    private fun startAliAuth(serviceEntity: ServiceEntity, rst: HashMap<String, Any>) {
        val authInfo = serviceEntity.params["params"].let { if (it == null) "" else (it as HashMap<String, Any>)["info"] as String? }
        val platform = HelloThirdPartyAuth.getTargetPlatform("ALIPAY") as AliPayAuthPlatform?
        platform?.also {
            val authInfo =
                AliPayAuthInfo().also {
                    it.orderInfo = authInfo
                }
            it.startAuth(serviceEntity.activity, authInfo, object : AuthListener<AliAuthResultModel> {
                override fun onFailed(code: String, errMsg: String) {
                    onAuthFailed(rst, code.toInt(), errMsg, serviceEntity)
                }

                override fun onSuccess(resultData: AliAuthResultModel) {
                    rst["code"] = 0
                    rst["data"] = JsonUtils.toJson(resultData)
                    serviceEntity.callback.onCallback(rst)
                }
            })
        } ?:  // 没有初始化
        onAuthFailed(rst, -1002, "SDK未初始化", serviceEntity)
    }

    internal fun onAuthFailed(
        rst: HashMap<String, Any>,
        code: Int,
        errMsg: String,
        serviceEntity: ServiceEntity
    ) {
        rst["code"] = code
        rst["msg"] = errMsg
        serviceEntity.callback.onCallback(rst)
    }

    @SparrowMethod("auth")
    fun auth(serviceEntity: ServiceEntity) {
        val rst = HashMap<String, Any>()
        if (serviceEntity.activity == null) {
            rst["code"] = -1001
            rst["msg"] = "未知错误"
            serviceEntity.callback.onCallback(rst)
        } else {
            val type = serviceEntity.params["type"]
            if (type != null && type.equals(AuthTypeEnum.ALI.type)) {
                // 支付宝认证
                startAliAuth(serviceEntity, rst)
            } else {
                onAuthFailed(rst, -1001, "未知错误", serviceEntity)
            }
        }
    }
}
