package com.cytavel.bundlelibrary.phWeb.util

import android.content.Context
import android.content.MutableContextWrapper
import android.view.ViewGroup
import android.webkit.WebView

/**
 * Keeps one idle WebView for the next page: acquire hands it out on the page's context (or builds a new one),
 * recycle cleans a page's WebView and keeps it when the pool is empty, otherwise destroys it.
 */
class WebViewPool private constructor() {

    private val idle = ArrayList<WebView>()

    @Synchronized
    fun acquire(context: Context?): WebView {
        val webView = if (idle.isEmpty()) WebView(MutableContextWrapper(context)) else idle.removeAt(0)
        (webView.context as? MutableContextWrapper)?.baseContext = context
        return webView
    }

    @Synchronized
    fun recycle(webView: WebView) {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.stopLoading()
        webView.webChromeClient = null
        webView.loadUrl("about:blank")
        webView.clearHistory()
        val wrapper = webView.context as? MutableContextWrapper
        if (wrapper != null && idle.size < MAX_IDLE && !idle.contains(webView)) {
            wrapper.baseContext = webView.context.applicationContext
            idle.add(webView)
        } else if (!idle.contains(webView)) {
            webView.destroy()
        }
    }

    companion object {
        private const val MAX_IDLE = 1
        private val instance = WebViewPool()

        @JvmStatic
        fun getInstance(): WebViewPool = instance
    }
}
