// Stand-in for mPaaS Nebula's H5 container types (com.alipay.mobile.h5container.api), a host no public
// registry serves: an H5Page is one system WebView loading the page's "url" param with the container's user agent;
// its AlipayJSBridge.call(name, params, callback) goes to the bridges registered with the engine (Mriver).
package com.alipay.mobile.h5container.api

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.os.Bundle
import android.view.View
import com.alipay.mobile.nebula.provider.H5UaProvider
import com.alipay.mobile.nebula.util.H5Utils
import com.alipay.mobile.nebula.webview.APWebView
import com.alipay.mobile.nebulacore.web.MPH5OpenFileChooserProvider
import com.mpaas.mriver.api.engine.MriverEngine
import com.mpaas.mriver.api.integration.Mriver
import org.json.JSONObject

object H5Flag {
    @JvmField
    @Volatile
    var ucReady = false
}

interface H5Plugin {
    object CommonEvents {
        const val HIDE_CLOSE_BUTTON = "hideCloseButton"
    }
}

class H5Page(val activity: Activity, val params: Bundle) {
    val webView = APWebView(activity)

    val contentView: View
        get() = webView

    init {
        webView.settings.javaScriptEnabled = true
        var ua = webView.settings.userAgentString ?: ""
        if (params.getBoolean("tinyApp")) ua += MriverEngine.userAgent
        H5Utils.getProvider<H5UaProvider?>(H5UaProvider::class.java.name)?.let { ua = it.getUa(ua) }
        webView.settings.userAgentString = ua
        // A page's <input type=file> asks the container's file-chooser provider, as Nebula does.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: FileChooserParams?): Boolean =
                H5Utils.getProvider<MPH5OpenFileChooserProvider?>(MPH5OpenFileChooserProvider::class.java.name)
                    ?.openFileChooser(callback, fileChooserParams?.acceptTypes?.firstOrNull()) ?: false
        }
        webView.addJavascriptInterface(JsApi(), JSAPI)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                view.evaluateJavascript(JSAPI_SCRIPT, null)
            }
        }
    }

    /** The native side of the page's AlipayJSBridge: a call runs on the main thread, its answer goes to its callback. */
    inner class JsApi {
        @JavascriptInterface
        fun call(name: String, args: String, callbackId: String) {
            Handler(Looper.getMainLooper()).post {
                val answer = { result: String ->
                    activity.runOnUiThread { webView.evaluateJavascript("AlipayJSBridge._answer(${JSONObject.quote(callbackId)}, $result)", null) }
                }
                if (Mriver.bridges.none { it.call(activity, params.getString("appId"), name, args, answer) }) {
                    answer(JSONObject().put("error", 1).put("errorMessage", "no JSAPI $name").toString())
                }
            }
        }
    }

    /** The page's address: its "url" param, else its "page", else a blank page. */
    val url: String
        get() = params.getString("url") ?: params.getString("page") ?: "about:blank"

    fun load() {
        webView.loadUrl(url)
    }

    companion object {
        const val JSAPI = "nebulaJsApi"
        private const val JSAPI_SCRIPT = "window.AlipayJSBridge||(window.AlipayJSBridge={c:{},n:0," +
            "call:function(n,p,cb){var id='cb'+(++this.n);if(cb)this.c[id]=cb;nebulaJsApi.call(n,JSON.stringify(p||{}),id)}," +
            "_answer:function(id,r){var cb=this.c[id];delete this.c[id];if(cb)cb(r)}}," +
            "document.dispatchEvent(new Event('AlipayJSBridgeReady')))"
    }
}
