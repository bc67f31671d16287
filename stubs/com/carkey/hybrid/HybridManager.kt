// Stand-in for the carkey hybrid library's page manager (com.carkey.hybrid.HybridManager), not served by any
// public registry: puts the bridge object on a page's WebView under the given name and releases it.
package com.carkey.hybrid

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost

class HybridManager {
    private var control: HybridControl? = null
    private var webView: WebView? = null
    private var name: String? = null

    fun init(activity: Activity?, page: Any?, webView: WebView, name: String) {
        val control = HybridControl(activity, HybridActivityHost(activity), webView, page)
        webView.addJavascriptInterface(control, name)
        this.control = control
        this.webView = webView
        this.name = name
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        control?.onActivityResult(requestCode, resultCode, data)
    }

    fun clear() {
        control?.onDestroy()
        name?.let { webView?.removeJavascriptInterface(it) }
        control = null
        webView = null
    }
}
