package com.cytavel.bundlelibrary.phWeb.initializer

import android.content.Context
import android.webkit.WebSettings
import android.webkit.WebView

/** The settings every app web page runs with: scripts, DOM storage, files, mixed content, wide viewport. */
class WebViewSettingsInitializer {

    fun initialize(context: Context, webView: WebView): WebView {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true
            allowFileAccess = true
            useWideViewPort = true
            loadWithOverviewMode = true
            javaScriptCanOpenWindowsAutomatically = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        return webView
    }
}
