// Stand-in for the carkey hybrid library's bridge object (com.carkey.hybrid.control.HybridControl), not served
// by any public registry: added to a page as "AppFunctions"; the page's calls reach the app's hybrid services
// and answers go back into the page's WebView.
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
import com.carkey.hybrid.JsCallbackHandler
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

    /** The services this page has called, by name: each is made and bound on its first call. */
    private val services = HashMap<String, BaseHybridService>()
    private val main = Handler(Looper.getMainLooper())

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

    /**
     * The page's call: {"service", "method", "model" (any JSON), "callbackId"}. It runs on the main thread;
     * an unknown service or method is answered as failed.
     */
    @JavascriptInterface
    fun invoke(json: String?) {
        val call = try {
            JSONObject(json ?: return)
        } catch (e: Exception) {
            return
        }
        val proto = JsCallProto().apply {
            service = call.optString("service")
            method = call.optString("method")
            model = call.opt("model")?.takeIf { it != JSONObject.NULL }?.toString()
            callbackId = call.optString("callbackId").ifEmpty { null }
        }
        main.post { if (!dispatch(proto)) JsCallbackHandler(this).callbackFail(proto.callbackId) }
    }

    /** Calls the proto's @HybridMethod on its service; false when there is none. */
    fun dispatch(proto: JsCallProto): Boolean {
        if (destroyed) return false
        val service = services[proto.service] ?: create(proto.service)?.also { services[proto.service!!] = it }
            ?: return false
        val method = service.javaClass.methods.firstOrNull {
            it.name == proto.method && it.isAnnotationPresent(HybridMethod::class.java)
        } ?: return false
        method.invoke(service, proto)
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        services.values.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    fun onDestroy() {
        destroyed = true
        services.values.forEach { it.onDestroy() }
        services.clear()
    }

    private fun create(name: String?): BaseHybridService? {
        for (className in SERVICE_CLASSES) {
            val type = try {
                Class.forName(className)
            } catch (e: ClassNotFoundException) {
                continue
            }
            if (type.getAnnotation(HybridService::class.java)?.name == name) {
                return (type.getDeclaredConstructor().newInstance() as BaseHybridService).also { it.bind(activity, this) }
            }
        }
        return null
    }

    companion object {
        /** The app's @HybridService classes (the library finds them by its build-time index). */
        private val SERVICE_CLASSES = listOf(
            "com.cytavel.userbundle.hybrid.UserHybridService",
            "com.cytavel.driverauthmethod.hybrid.HybridDriverAuthService",
            "com.cytavel.middle.securitycenter.birdge.SecurityCenterBridge",
            "com.cytavel.eco_middle_business.service.EcoCommonHybridService",
            "com.cytavel.bundlelibrary.web.hybrid.service.HybirdAllPayService",
            "com.cytavel.h5offline.prerequest.HybridHitchService",
            "com.cytavel.h5offline.prerequest.PreRequestHybridService",
            "com.cytavel.identityverify.hybrid.HybridIdentityVerifyService"
        )
    }
}
