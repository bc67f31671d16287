/*
 * Injects a JavaScript hook read from assets into each page the web view loads. onPageStarted arms
 * injectPending, and the first progress report above 30 clears it and posts evaluateJavascript on
 * the view, so the script runs at most once per page start. Requests are never intercepted:
 * shouldInterceptRequest only logs and returns null, so the web view loads everything itself.
 */
package com.cytavel.h5offline.prerequest

import android.content.Context
import android.graphics.Bitmap
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import com.cytavel.h5offline.interceptor.PhInterceptor
import com.cytavel.publicbundle.logger.Logger

import org.apache.commons.io.IOUtils

class PhAjaxInterceptor(context: Context) : PhInterceptor {

    /**
     * The whole asset is read once in the constructor; a missing file makes construction throw.
     */
    private var hookScript: String = context.assets.open("hook_ajax_offline.js").use { IOUtils.toString(it) }

    private var injectPending: Boolean = false

    /**
     * 拦截请求
     *
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {

        Logger.d("H5Offline", "PhAjaxInterceptor. interceptRequest() url")

        return null
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (newProgress > 30) {
            if (injectPending) {
                Logger.e("H5Offline", "onProgressChanged. newProgress=$newProgress flag=$injectPending")
                injectPending = false
                view?.post {
                    view.evaluateJavascript(hookScript, ValueCallback<String> { })
                }
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?, webViewClient: WebViewClient?) {
        injectPending = true
        Logger.d("H5Offline", "onPageStart:$url")
    }

    override fun onPageFinished(view: WebView?, url: String?, webViewClient: WebViewClient?) {
        Logger.d("H5Offline", "onPageFinished:$url")
    }
}
