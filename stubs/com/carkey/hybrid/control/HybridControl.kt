// Stand-in for the carkey hybrid library's bridge object (com.carkey.hybrid.control.HybridControl), not served
// by any public registry: added to a page as "AppFunctions"; answers go back into the page's WebView.
// Page calls reach the program's @HybridService classes through callNative.
package com.carkey.hybrid.control

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.carkey.hybrid.BaseHybridService
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.JsCallProto
import com.carkey.hybrid.host.HybridHost
import com.carykey.hybrid.annotation.HybridMethod
import com.carykey.hybrid.annotation.HybridService
import org.json.JSONObject

class HybridControl(
    private val activity: Activity?,
    val host: HybridHost,
    private val webView: WebView?,
    val page: Any?
) : IWebView {
    var destroyed = false
        private set

    override fun evaluateJavascript(script: String) {
        if (!destroyed) webView?.evaluateJavascript(script, null)
    }

    override fun setResult(resultCode: Int, data: Intent?) {
        activity?.setResult(resultCode, data)
    }

    override fun loadUrl(url: String) {
        if (!destroyed) webView?.loadUrl(url)
    }

    override val url: String?
        get() = webView?.url

    private val services = mutableMapOf<String, BaseHybridService?>()

    /**
     * A page's call, {"service", "method", "model", "callbackId"}: the @HybridService of that name, bound to this
     * page on its first call, runs its @HybridMethod on the main thread. False when no service or method has the name.
     */
    @JavascriptInterface
    fun callNative(call: String): Boolean {
        val json = JSONObject(call)
        val proto = JsCallProto().apply {
            service = json.optString("service")
            method = json.optString("method")
            model = json.optString("model")
            callbackId = json.optString("callbackId")
        }
        val service = synchronized(services) { services.getOrPut(proto.service!!) { create(proto.service!!) } } ?: return false
        val method = (service.javaClass.methods + service.javaClass.declaredMethods).firstOrNull {
            it.name == proto.method && it.isAnnotationPresent(HybridMethod::class.java)
        }?.apply { isAccessible = true } ?: return false
        Handler(Looper.getMainLooper()).post { if (!destroyed) method.invoke(service, proto) }
        return true
    }

    private fun create(name: String): BaseHybridService? = SERVICES.asSequence().mapNotNull {
        try { Class.forName(it) } catch (e: ClassNotFoundException) { null }
    }.firstOrNull { it.getAnnotation(HybridService::class.java)?.name == name }
        ?.let { (it.getDeclaredConstructor().newInstance() as BaseHybridService).apply { bind(this@HybridControl.activity, this@HybridControl) } }

    /** The page's screen hands its results to the services bound to the page. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        synchronized(services) { services.values.toList() }.forEach { it?.onActivityResult(requestCode, resultCode, data) }
    }

    fun onDestroy() {
        destroyed = true
        synchronized(services) { services.values.toList() }.forEach { it?.onDestroy() }
    }

    companion object {
        /** The program's @HybridService classes (the annotation processor's index). */
        private val SERVICES = listOf(
            "com.cytavel.driverauthmethod.hybrid.HybridDriverAuthService",
            "com.cytavel.bundlelibrary.web.hybrid.service.HybirdAllPayService",
            "com.cytavel.userbundle.hybrid.UserHybridService",
            "com.cytavel.identityverify.hybrid.HybridIdentityVerifyService",
            "com.cytavel.eco_middle_business.service.EcoCommonHybridService",
            "com.cytavel.middle.securitycenter.birdge.SecurityCenterBridge",
            "com.cytavel.h5offline.prerequest.HybridHitchService",
            "com.cytavel.h5offline.prerequest.PreRequestHybridService"
        )
    }
}
