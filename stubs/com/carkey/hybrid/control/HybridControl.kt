// Stand-in for the carkey hybrid library's bridge object (com.carkey.hybrid.control.HybridControl), not served
// by any public registry: added to a page as "AppFunctions"; answers go back into the page's WebView.
package com.carkey.hybrid.control

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.carkey.hybrid.IWebView
import com.carkey.hybrid.host.HybridHost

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

    fun onDestroy() {
        destroyed = true
    }
}
