/*
 * Stands in for the web library's page client (com.cytavel.bundlelibrary.web.client.MyWebViewClient),
 * which the tree does not hold: tells its listener when a page starts, loads, finishes or fails, and
 * lets it take over links it handles itself (schemes).
 */
package com.cytavel.bundlelibrary.web.client

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

open class MyWebViewClient : WebViewClient() {

    interface WebClientListener {
        /** True when the listener opened the url itself, so the page does not load it. */
        fun isSchemeUrl(url: String): Boolean
        fun onLoadingSuccess(view: WebView, url: String)
        fun onLoadingUrl(url: String)
        fun onPageLoading(view: WebView, url: String)
        fun onPageStarted(view: WebView, url: String, favicon: Bitmap?)
        fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)
        fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError)
    }

    private var listener: WebClientListener? = null

    fun setClientListener(listener: WebClientListener) {
        this.listener = listener
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (listener?.isSchemeUrl(url) == true) return true
        listener?.onLoadingUrl(url)
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        shouldOverrideUrlLoading(view, request.url.toString())

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        listener?.onPageStarted(view, url, favicon)
        listener?.onPageLoading(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        listener?.onLoadingSuccess(view, url)
    }

    @Deprecated("still sent by older WebViews")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        listener?.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) listener?.onReceivedError(view, request, error)
    }
}
