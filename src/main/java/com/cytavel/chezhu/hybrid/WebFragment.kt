/*
 * A fragment whose whole view is a WebView built in code, with JavaScript on, that loads the URL
 * found in its arguments.
 */
package com.cytavel.chezhu.hybrid

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

/** Shows the H5 page passed under "key_type_h5". */
class WebFragment : Fragment() {

    /**
     * Set only in onCreateView, so reading it earlier throws.
     */
    lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = WebView(requireContext())
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // link to another app.
        webView.webViewClient = WebViewClient()
        // With no arguments, or no string under that key, the WebView stays blank.
        arguments?.getString("key_type_h5")?.let { webView.loadUrl(it) }
        return webView
    }
}
