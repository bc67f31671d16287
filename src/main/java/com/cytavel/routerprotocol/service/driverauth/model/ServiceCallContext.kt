package com.cytavel.routerprotocol.service.driverauth.model

import android.content.Context
import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsCallbackHandler

/** What a driver-auth bridge call may answer through: the page's context, callback handler, page and service. */
class ServiceCallContext {
    var context: Context? = null
    var jsCallbackHandler: JsCallbackHandler? = null
    var webView: IWebView? = null
    var baseHybridService: BaseHybridService? = null
}
