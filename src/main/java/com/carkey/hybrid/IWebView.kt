package com.carkey.hybrid

import android.content.Intent

/** The page host a hybrid service talks back to. */
interface IWebView {
    fun evaluateJavascript(script: String)
    fun setResult(resultCode: Int, data: Intent?)
    /** Loads the url in the page; a "javascript:" url runs its script. */
    fun loadUrl(url: String) {
        if (url.startsWith("javascript:")) evaluateJavascript(url.removePrefix("javascript:"))
    }

    /** The page's address, when the host knows it. */
    val url: String?
        get() = null
}
