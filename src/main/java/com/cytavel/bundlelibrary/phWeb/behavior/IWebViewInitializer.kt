package com.cytavel.bundlelibrary.phWeb.behavior

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/** A page that builds and configures its own WebView and clients. */
interface IWebViewInitializer {
    fun provideWebView(): WebView
    fun initWebView(webView: WebView): WebView
    fun getWebViewClient(): WebViewClient
    fun provideWebChromeClient(view: View): WebChromeClient
}
