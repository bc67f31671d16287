package com.carkey.hybrid

import android.content.Intent

/** The page host a hybrid service talks back to. */
interface IWebView {
    fun evaluateJavascript(script: String)
    fun setResult(resultCode: Int, data: Intent?)
}
