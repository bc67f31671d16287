package com.cytavel.h5offline.interceptor

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/** A hook into an H5 page's loading, called by the page's web client and chrome client. */
interface PhInterceptor {
    fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse?

    fun onProgressChanged(view: WebView?, newProgress: Int)

    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?, webViewClient: WebViewClient?)

    fun onPageFinished(view: WebView?, url: String?, webViewClient: WebViewClient?)
}
