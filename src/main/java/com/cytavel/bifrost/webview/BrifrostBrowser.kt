package com.cytavel.bifrost.webview

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

/** A plain browser screen for links the container opens outside the engine: the "url" of its "extra" bundle. */
class BrifrostBrowser : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        setContentView(webView)
        intent.getBundleExtra("extra")?.getString("url")?.let { webView.loadUrl(it) }
    }
}
