/*
 * Wraps an H5Page so the host can drive it through IBifrostWebViewDelegate: navigation, loading,
 * reload and progress calls go to h5Page.webView and fall back to false or 0 when there is no web
 * view. registerJSBridge creates the HybridControl and exposes it to page script; onDestory has
 * something to release only after that call.
 */
package com.cytavel.bifrost.delegate

import android.app.Activity
import android.content.Intent
import android.view.View

import com.alipay.mobile.h5container.api.H5Page
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost
import com.cytavel.bifrost.services.IBifrostWebViewDelegate

class BifrostWebViewDelegate(var h5Page: H5Page):IBifrostWebViewDelegate {
    private var hybridControl: HybridControl? = null

    override fun canGoBack(): Boolean {
        return h5Page.webView?.canGoBack() ?: false
    }

    override fun getContentView(): View? {
        return h5Page.contentView
    }

    /**
     * The argument is ignored; the result is the web view's current progress, or 0 when there is
     * no web view.
     */
    override fun getProgress(progress: Int): Int {
        return h5Page.webView?.progress ?: 0
    }

    override fun goBack() {
        h5Page.webView?.goBack()
    }

    override fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun loadUrl(url: String) {
        h5Page.webView?.loadUrl(url)
    }

    override fun onDestory() {
        hybridControl?.onDestroy()
    }

    override fun onPaused() {
    }

    override fun onResumed() {
    }

    override fun reload() {
        h5Page.webView?.reload()
    }

    fun registerJSBridge(activity: Activity?) {
        // With a null activity, hybridControl stays null and no bridge is exposed.
        activity ?: return
        hybridControl = HybridControl(
            activity,
            HybridActivityHost(activity),
            h5Page.webView,
            h5Page
        )
        // Page script reaches the HybridControl instance under the global name "AppFunctions".
        h5Page.webView.addJavascriptInterface(
            hybridControl,
            "AppFunctions"
        )
    }
}
