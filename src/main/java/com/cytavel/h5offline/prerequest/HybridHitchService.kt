/*
 * Registers the hybrid service "business/h5offline". Its two methods pass the incoming JavaScript
 * call and the attached web view to PhAjaxService or PhPreRequestService.
 */
package com.cytavel.h5offline.prerequest

import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsCallProto
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService

@HybridService(name = "business/h5offline")
class HybridHitchService : BaseHybridService() {

    private var ajaxService: PhAjaxService = PhAjaxService()
    private var preRequestService: PhPreRequestService = PhPreRequestService()

    @HybridMethod
    fun ajaxRequestFromLocal(jsCallProto: JsCallProto) {
        // webView!! throws if the service has no web view attached when the call arrives.
        ajaxService.sendAjaxRequest(jsCallProto, webView!!)
    }

    /**
     * 预请求h5
     */
    @HybridMethod
    fun ajaxRequestPreRequest(jsCallProto: JsCallProto) {
        preRequestService.handleLocalPreRequest(jsCallProto, webView!!)
    }
}
