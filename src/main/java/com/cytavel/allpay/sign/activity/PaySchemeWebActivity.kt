package com.cytavel.allpay.sign.activity

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cytavel.allpay.base.AllPayBaseActivity

/** Shows a sign page (the sign string is its url) and reports when the user leaves it. */
class PaySchemeWebActivity : AllPayBaseActivity() {

    interface CallBack {
        fun onFinish()
    }

    override fun init() {
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(KEY_URL).orEmpty())
    }

    override fun onDestroy() {
        super.onDestroy()
        val back = callBack
        callBack = null
        back?.onFinish()
    }

    companion object {
        private const val KEY_URL = "url"

        /** Held statically: the caller's object cannot travel in the Intent; told once, when the page closes. */
        private var callBack: CallBack? = null

        fun start(activity: Activity, url: String, callBack: CallBack) {
            this.callBack = callBack
            activity.startActivity(Intent(activity, PaySchemeWebActivity::class.java).putExtra(KEY_URL, url))
        }
    }
}
