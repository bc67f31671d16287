package com.carkey.hybrid

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost
import com.carkey.hybrid.host.HybridHost

/** A native service the H5 page calls by name (@HybridService / @HybridMethod), bound to its page. */
open class BaseHybridService {
    var activity: Activity? = null
    var webView: IWebView? = null
    var jsCallbackHandler: JsCallbackHandler = JsCallbackHandler()

    fun bind(activity: Activity?, webView: IWebView?) {
        this.activity = activity
        this.webView = webView
        jsCallbackHandler = JsCallbackHandler(webView)
        JsCallbackHandler.current = webView
        onCreate(HybridActivityHost(activity))
    }

    /** Called once the service is bound to its page. */
    protected open fun onCreate(host: HybridHost?) {}

    /** Started from the page's fragment where the page is one, so the result comes back to the page that asked. */
    fun startActivityForResult(intent: Intent, requestCode: Int) {
        ((webView as? HybridControl)?.page as? Fragment)?.startActivityForResult(intent, requestCode)
            ?: activity?.startActivityForResult(intent, requestCode)
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    open fun onDestroy() {}

    /** Logs an exception a service caught while answering [where]. */
    fun traceException(e: Throwable, where: String) { android.util.Log.e(where, e.message, e) }
}
