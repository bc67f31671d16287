package com.carkey.hybrid

import org.json.JSONObject

/**
 * Answers a page call: window.hybridCallback(callbackId, {code, msg, data}) on the bound page
 * (code 0 ok, 1 failed). Without a page of its own it answers the page bound last.
 */
class JsCallbackHandler @JvmOverloads constructor(var webView: IWebView? = null) {

    fun callbackOk(data: Any?, callbackId: String?) = send(0, null, data, callbackId)

    fun callbackFail(callbackId: String?) = send(1, null, null, callbackId)

    fun callbackFail(data: Any?, msg: String?, callbackId: String?) = send(1, msg, data, callbackId)

    private fun send(code: Int, msg: String?, data: Any?, callbackId: String?) {
        if (callbackId.isNullOrEmpty()) return
        val payload = JSONObject().put("code", code).put("msg", msg ?: "").put("data", data ?: JSONObject.NULL)
        (webView ?: current)?.evaluateJavascript(
            "window.hybridCallback && window.hybridCallback(${JSONObject.quote(callbackId)}, $payload)"
        )
    }

    companion object {
        @JvmStatic
        var current: IWebView? = null
    }
}
