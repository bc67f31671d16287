/*
 * Forwards WebView callbacks to one optional listener, calling the framework's handler first for
 * load events. Page start, finish, resource loads and history updates pass straight through.
 * Errors are split: main-frame failures, from either error callback, reach the four-argument
 * onReceivedError, while subresource failures reach onReceivedRequestError. The listener alone
 * decides whether a url is overridden.
 */
package com.cytavel.bundlelibrary.phWeb

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The H5 host's WebView client: hands the page's load events and its url changes to the page's listener.
 * [resourceOptimizeOpen] tells a subclass (the offline page) to serve the page's resources itself.
 */
open class MyWebViewClient(val resourceOptimizeOpen: Boolean) : WebViewClient() {

    /**
     * Null until setWebClientListener is called, and it can be set back to null. Every callback
     * uses a safe call, so without a listener events are dropped and shouldOverrideUrlLoading
     * answers false, letting the WebView load the url itself.
     */
    private var listener: WebClientListener? = null

    fun setWebClientListener(listener: WebClientListener?) {
        this.listener = listener
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        listener?.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        super.onLoadResource(view, url)
        listener?.onLoadResource(url)
    }

    /**
     * isReload is not forwarded, so the listener cannot tell a reload from a new history entry.
     */
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)
        listener?.onVisitedHistoryUpdated(view, url)
    }

    @Deprecated("Called on the main frame's errors")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        listener?.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * Does not call super, so the framework's default, which passes main-frame errors on to the
     * deprecated overload, cannot deliver them twice. A null request counts as a subresource error
     * and reaches onReceivedRequestError as null.
     */
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) {
            listener?.onReceivedError(view, error?.errorCode ?: ERROR_UNKNOWN, error?.description?.toString(),
                request.url?.toString())
        } else {
            listener?.onReceivedRequestError(view, request, error)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        listener?.shouldOverrideUrlLoading(request?.url?.toString()) ?: false

    @Deprecated("Called by older WebViews")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        listener?.shouldOverrideUrlLoading(url) ?: false

    interface WebClientListener {
        fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)
        fun onLoadResource(url: String?)
        fun onVisitedHistoryUpdated(view: WebView?, url: String?)
        fun onReceivedRequestError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
        fun onPageFinished(view: WebView?, url: String?)
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        fun shouldOverrideUrlLoading(url: String?): Boolean
    }
}
