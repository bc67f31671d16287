package com.alnovel.business.hybrid

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost

/**
 * The driver-auth H5 page: a WebView whose "AppFunctions" bridge reaches the hybrid services
 * ("business/hitch" among them). Reads the page address under "url" and an extra user agent under "key_user_agent".
 */
class DriverAuthWebFragment : Fragment() {

    private var webView: WebView? = null
    private var hybridControl: HybridControl? = null

    companion object {
        fun newInstance(args: Bundle?) = DriverAuthWebFragment().apply { arguments = args }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val web = WebView(requireContext())
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        hybridControl = HybridControl(activity, HybridActivityHost(activity), web, this).also {
            web.addJavascriptInterface(it, "AppFunctions")
        }
        webView = web
        processBundle(arguments)
        return web
    }

    /** Loads the page the bundle names (a new intent's bundle replaces the page). */
    fun processBundle(bundle: Bundle?) {
        val web = webView ?: return
        val userAgent = bundle?.getString(DriverAuthWebActivity.EXTRA_USER_AGENT)
        if (!userAgent.isNullOrEmpty()) web.settings.userAgentString = web.settings.userAgentString + " " + userAgent
        bundle?.getString(DriverAuthWebActivity.EXTRA_URL)?.takeIf { it.isNotEmpty() }?.let { web.loadUrl(it) }
    }

    /** Back goes through the page's history first; false when there is none. */
    fun handleOnBack(): Boolean {
        val web = webView ?: return false
        if (!web.canGoBack()) return false
        web.goBack()
        return true
    }

    /** The page's screen hands results of the screens the services opened to them. */
    fun onHostActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        hybridControl?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        hybridControl?.onDestroy()
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
