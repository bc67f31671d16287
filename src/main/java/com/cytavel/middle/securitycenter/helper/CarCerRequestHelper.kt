package com.cytavel.middle.securitycenter.helper

import com.carkey.hybrid.JsCallbackHandler
import org.json.JSONObject

/**
 * Holds the page's pending plate-certification call (SecurityCenterBridge.openPlateNumberVideoRecord) and answers it
 * once with the result code when the record screen ends ("" when the user left without a result).
 */
object CarCerRequestHelper {
    private var handler: JsCallbackHandler? = null
    private var callbackId: String? = null

    fun sendCarIdentifyRequest(handler: JsCallbackHandler, callbackId: String?) {
        this.handler = handler
        this.callbackId = callbackId
    }

    fun notifyResult(code: String?) {
        val pending = handler ?: return
        pending.callbackOk(JSONObject().put("code", code ?: ""), callbackId)
        release()
    }

    fun release() {
        handler = null
        callbackId = null
    }
}
