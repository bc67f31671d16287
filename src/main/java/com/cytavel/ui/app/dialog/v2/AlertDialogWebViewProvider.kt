/*
 * Supplies a dialog's top view that is a WebView loading a configured URL. The Builder stores the
 * URL, extra user-agent text and a background colour in its AlertParams subclass. build wraps a
 * new provider in an HMUIAlertDialog, together with a web dialog style resource. createTopView
 * inflates the WebView layout, configures its settings and starts loading at once.
 * applyLayoutPadding paints the root view after the base padding step runs. Without a URL, no top
 * view is produced.
 */
package com.cytavel.ui.app.dialog.v2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.annotation.ColorInt
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIAlertDialog

/**
 * +-------------------------+
 * |     顶部webview         |
 * |                         |
 * +-------------------------+
 */
private typealias WebViewAlertParams = AlertDialogWebViewProvider.AlertParams

@SuppressLint("SetJavaScriptEnabled")
open class AlertDialogWebViewProvider : BaseTopicAndButtonAlertDialogProviderV2() {
    class AlertParams :BaseTopicAndButtonAlertDialogProviderV2.AlertParams() {
        var userAgent: String? = null
        var url: String? = null
        @ColorInt
        var backgroundColor: Int = Color.WHITE
    }

    /**
     * This cast throws ClassCastException unless alertParams is this class's AlertParams, which
     * the builder's createParams supplies.
     */
    private fun getWebViewAlertParams(): WebViewAlertParams {
        return alertParams as AlertParams
    }

    private fun configureWebView(context: Context, webView: WebView, userAgent: String?) {
        webView.settings.run {
            this.loadWithOverviewMode = true
            this.useWideViewPort = true
            this.setSupportZoom(true)
            this.builtInZoomControls = true
            this.displayZoomControls = false
            this.javaScriptEnabled = true
            this.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            this.javaScriptCanOpenWindowsAutomatically = true
            this.setNeedInitialFocus(false)
            this.setCacheMode(WebSettings.LOAD_NO_CACHE)
            this.savePassword = false
            this.domStorageEnabled = true
            // 1024 * 1024 * 8 bytes is 8,388,608 bytes, an 8 MiB app cache limit.
            this.setAppCacheMaxSize(1024 * 1024 * 8L)
            this.allowFileAccess = true
            this.setAppCacheEnabled(true)
            this.setGeolocationEnabled(true)
            context.cacheDir?.let {
                this.setAppCachePath(it.absolutePath)
            }
            // The mixedContentMode setting exists only from API 21 (LOLLIPOP), so it is set behind
            // a version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            // The extra user-agent text is appended directly after the WebView's default string,
            // with no separator. A null value leaves the default string unchanged.
            val ua = StringBuilder()
            ua.append(this.userAgentString)
            ua.append(userAgent ?: "")
            this.setUserAgentString(ua.toString())
        }
    }
    override fun createTopView(context: Context): View? {
        // A null URL returns null instead of a view. An empty string still builds the WebView and
        // loads it.
        if (getWebViewAlertParams().url == null) {
            return null
        }
        val webViewLayout = LayoutInflater.from(context)
            .inflate(R.layout.layout_hmui_webview_dialog, null)
        webViewLayout.findViewById<WebView>(R.id.webView)
            .apply {
                tagView(this, "tag_content_web_view")
                // Both the WebView and its wrapper are transparent, so the background colour set
                // on the root view is the visible backdrop behind them.
                setBackgroundColor(Color.TRANSPARENT)
                // Clients are set before loading, so links the page follows load inside this
                // WebView instead of being handed to another app.
                webChromeClient = WebChromeClient()
                webViewClient = WebViewClient()
                configureWebView(context, this, getWebViewAlertParams().userAgent)
                loadUrl(getWebViewAlertParams().url ?: "")
            }
        return LinearLayout(context).apply {
            this.orientation = LinearLayout.VERTICAL
            this.setBackgroundColor(Color.TRANSPARENT)
            this.addView(
                webViewLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun applyLayoutPadding(
        context: Context,
        rootView: RelativeLayout,
        topTitleView: View?,
        topView: View?,
        middleView: View?,
        bottomView: View?
    ) {
        // The base padding runs first, then the background is set. The colour defaults to white
        // when setBackgroundColor was never called.
        super.applyLayoutPadding(context, rootView, topTitleView, topView, middleView, bottomView)
        rootView.setBackgroundColor(getWebViewAlertParams().backgroundColor)
    }

    class Builder(context: Context) : BaseTopicAndButtonAlertDialogProviderV2.Builder(context) {
        fun setUrl(url: String): Builder {
            (params as AlertParams).url = url
            return this
        }

        fun setUserAgent(ua: String?): Builder {
            (params as AlertParams).userAgent = ua
            return this
        }

        fun setBackgroundColor(@ColorInt color: Int): Builder {
            (params as AlertParams).backgroundColor = color
            return this
        }

        init {
            setOrientation(LinearLayout.HORIZONTAL)
        }

        override fun createParams(): BaseTopicAndButtonAlertDialogProviderV2.AlertParams {
            return AlertParams()
        }

        /**
         * Besides the provider, this passes the style resource R.style.HMUI_WebDialog to
         * HMUIAlertDialog, which the other providers here do not.
         */
        override fun build(): HMUIAlertDialog {
            val provider = AlertDialogWebViewProvider().apply { this.alertParams = params }
            return HMUIAlertDialog(context, R.style.HMUI_WebDialog, provider)
        }
    }
}
