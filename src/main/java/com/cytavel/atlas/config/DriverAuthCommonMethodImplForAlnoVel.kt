package com.cytavel.atlas.config

import com.alnovel.business.model.FaceResultParam
import com.alnovel.business.utils.FaceAuthManager
import com.carkey.hybrid.JsCallProto
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.AuthSuccessData
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.routerprotocol.service.driverauth.model.ServiceCallContext
import com.cytavel.routerprotocol.service.driverauth.services.BaseDriverAuthCommonMethodImpl

/**
 * This app's share of the driver-auth bridge: the page's face liveness (its model is the auth request) runs the
 * program's face check, and the page gets what the check answers; the module's own handling runs the other calls.
 */
class DriverAuthCommonMethodImplForAlnoVel : BaseDriverAuthCommonMethodImpl() {
    override fun openFaceLiveness2(callContext: ServiceCallContext?, request: JsCallProto): Boolean {
        val ctx = callContext?.context ?: return false
        val answer = { result: FaceResultParam -> callContext.jsCallbackHandler?.callbackOk(JsonUtils.toJson(result), request.callbackId) }
        FaceAuthManager.startAuth(ctx, request.model, object : IFaceAuth.OnAuthListener {
            override fun onSuccess(data: AuthSuccessData?) { answer(FaceResultParam(1, "")) }
            override fun onFail(code: String?, errMsg: String?) { answer(FaceResultParam(0, errMsg)) }
        })
        return true
    }
}
