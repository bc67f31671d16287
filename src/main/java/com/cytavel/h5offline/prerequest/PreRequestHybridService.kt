/*
 * Exposes three bridge methods under the "business/ajax" service name. One sends the call to
 * PhAjaxService, and the other two go to PhPreRequestService's cache-or-request path as ajax or
 * fetch.
 */
package com.cytavel.h5offline.prerequest

import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService

@HybridService(name = "business/ajax")
class PreRequestHybridService : BaseHybridService() {

    private val preRequestService = PhPreRequestService()
    private val ajaxService = PhAjaxService()

    @HybridMethod
    fun ajaxRequestFromLocal(jsCallProto: JsCallProto) {
        // Unlike the other two methods, this one does nothing when there is no WebView.
        webView?.let { view ->
            ajaxService.sendAjaxRequest(jsCallProto, view)
        }
    }

    @HybridMethod
    fun ajaxRequestPreRequest(jsCallProto: JsCallProto) {
        preRequestService.handleLocalPreRequest(jsCallProto, webView!!, true)
    }

    @HybridMethod
    fun fetchRequestPreRequest(jsCallProto: JsCallProto) {
        preRequestService.handleLocalPreRequest(jsCallProto, webView!!)
    }
}
