/*
 * Loads the credential url in a JavaScript-enabled WebView and watches each navigation, ending the
 * activity with a report to the callback held in the companion. finishWith reports a success or
 * failure and clears the callback before finishing. onDestroy reports a cancel only while a
 * callback is still set, so it stays silent after a result.
 */
package com.cytavel.allpay.sign

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Opens a sign-and-pay (HERF) credential: the page at the url the gateway gave. Reaching
 * [SignConfigCenter.paySignSuccessUrl] is success, [SignConfigCenter.paySignFailUrl] a failure, and
 * leaving the page a cancel (-1003).
 */
class SignAndGrantActivity : AppCompatActivity() {

    interface Callback {
        fun onSuccess()

        fun onFailure(errCode: Int, errMsg: String)
    }

    companion object {
        private const val KEY_URL = "url"
        /**
         * A single static slot: a second openPayAndSignActivity replaces the first callback, which
         * then hears nothing.
         */
        private var callback: Callback? = null

        @JvmStatic
        fun openPayAndSignActivity(context: Context, url: String?, callback: Callback) {
            this.callback = callback
            context.startActivity(Intent(context, SignAndGrantActivity::class.java).putExtra(KEY_URL, url))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Both overloads route to onUrl: the request form is used on newer Android versions
            // and the deprecated url form on older ones.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                onUrl(request.url.toString())

            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = onUrl(url)
        }
        webView.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
    }

    private fun onUrl(url: String): Boolean {
        when {
            url.startsWith(SignConfigCenter.paySignSuccessUrl) -> finishWith { it.onSuccess() }
            url.startsWith(SignConfigCenter.paySignFailUrl) -> finishWith { it.onFailure(-1001, "支付失败") }
            else -> return false
        }
        // Returning true stops the WebView from loading a result url. Any other url returns false
        // and loads in the page.
        return true
    }

    private fun finishWith(report: (Callback) -> Unit) {
        callback?.let(report)
        callback = null
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        callback?.onFailure(-1003, "已取消支付")
        callback = null
    }
}
