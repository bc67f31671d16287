// Stand-in for mPaaS Nebula's H5 container types (com.alipay.mobile.h5container.api), a host no public
// registry serves: an H5Page is one system WebView loading the page's "url" param with the container's user agent.
package com.alipay.mobile.h5container.api

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.os.Bundle
import android.view.View
import com.alipay.mobile.nebula.provider.H5UaProvider
import com.alipay.mobile.nebula.util.H5Utils
import com.alipay.mobile.nebula.webview.APWebView
import com.alipay.mobile.nebulacore.web.MPH5OpenFileChooserProvider
import com.mpaas.mriver.api.engine.MriverEngine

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
    }

    /** The page's address: its "url" param, else its "page", else a blank page. */
    val url: String
        get() = params.getString("url") ?: params.getString("page") ?: "about:blank"

    fun load() {
        webView.loadUrl(url)
    }
}
