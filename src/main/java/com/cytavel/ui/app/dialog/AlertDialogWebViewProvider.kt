/*
 * Shows a web page inside a dialog. The Builder collects a url, a user-agent suffix and a
 * background colour into an AlertParams. create() builds an HMUIAlertDialog with the
 * HMUI_WebDialog style around a new provider holding those params. getContentView inflates the web
 * view layout, configures its settings, starts loading the url and wraps it in a transparent
 * vertical LinearLayout, or returns null when no url was set. layoutViews runs the base layout and
 * then paints the root with the chosen colour, which shows through the transparent web view and
 * wrapper.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebSettings.LayoutAlgorithm
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cytavel.majia.R

open class AlertDialogWebViewProvider : BaseTopicAndButtonAlertDialogProvider() {
    class AlertParams : BaseTopicAndButtonAlertDialogProvider.AlertParams() {
        var url: String? = null
        var backgroundColor: Int = Color.WHITE
        var userAgent: String? = null
    }

    private val alertParams: AlertParams get() = this.getAlertParams() as AlertParams

    override fun getContentView(context: Context): View? {
        // Without a url the provider supplies no content view at all.
        val webUrl = alertParams.url ?: return null
        val dialogWebView = LayoutInflater.from(context).inflate(R.layout.layout_hmui_webview_dialog, null)
        val webView = dialogWebView.findViewById<WebView>(R.id.webView)
        tagView(webView, "tag_content_web_view")
        webView.setBackgroundColor(Color.TRANSPARENT)

        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = WebViewClient()

        configureWebView(context, webView, alertParams.userAgent)

        // Loading begins here, before the view is added to the wrapper or the dialog.
        webView.loadUrl(webUrl)

        val contentView = LinearLayout(context)
        contentView.orientation = LinearLayout.VERTICAL
        contentView.setBackgroundColor(Color.TRANSPARENT)
        contentView.addView(dialogWebView, MATCH_PARENT, WRAP_CONTENT)

        return contentView
    }

    override fun layoutViews(context: Context, rootView: RelativeLayout, titleView: View?, contentView: View?, buttonsView: View?, closeButton: View?) {
        super.layoutViews(context, rootView, titleView, contentView, buttonsView, closeButton)
        // This runs after super.layoutViews returns, so the colour overrides any background the
        // base layout set on the root.
        rootView.setBackgroundColor(alertParams.backgroundColor)
    }

    private fun configureWebView(context: Context, webView: WebView, userAgent: String?) {
        val webSettings = webView.settings
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.javaScriptEnabled = true
        webSettings.layoutAlgorithm = LayoutAlgorithm.NORMAL
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.needInitialFocus = false
        // LOAD_NO_CACHE fetches pages from the network instead of the HTTP cache.
        webSettings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
        webSettings.savePassword = false

        webSettings.domStorageEnabled = true
        // 8 * 1024 * 1024 gives 8,388,608 bytes. The toLong on the last factor makes the product a
        // Long, which is the type setAppCacheMaxSize takes.
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024.toLong())
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setGeolocationEnabled(true)
        val dir = context.cacheDir
        // The app cache path is set only when cacheDir is non-null.
        dir?.let { webSettings.setAppCachePath(it.absolutePath) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // mixedContentMode exists only from API 21, hence the version check.
            // MIXED_CONTENT_NEVER_ALLOW blocks HTTP resources on HTTPS pages.
            webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        val ua = webSettings.userAgentString
        // The suffix is appended with no separator. A default of "X" with "App/1" gives "XApp/1",
        // and a null suffix leaves the default unchanged.
        webSettings.userAgentString = ua + (userAgent ?: "")
    }

    class Builder : BaseTopicAndButtonAlertDialogProvider.Builder {
        init {
            setOrientation(LinearLayout.HORIZONTAL)
        }

        constructor(context: Context) : super(context)

        override fun create(): HMUIAlertDialog {
            val alertDialog = HMUIAlertDialog(
                currentContext,
                R.style.HMUI_WebDialog, AlertDialogWebViewProvider().apply {
                    setAlertParams(this@Builder.getAlertParams())
                })
            return alertDialog
        }

        /**
         * Supplies the web AlertParams so that the casts in withUrl, withUserAgent and
         * withBackgroundColor succeed.
         */
        override fun createAlertParams(
        ): BaseTopicAndButtonAlertDialogProvider.AlertParams {
            return AlertParams()
        }

        private val alertParams: AlertParams get() = this.getAlertParams() as AlertParams

        fun withUrl(url: String): Builder {
            alertParams.url = url
            return this
        }

        fun withUserAgent(userAgent: String?): Builder {
            alertParams.userAgent = userAgent
            return this
        }

        /**
         * The colour is applied to the dialog root in layoutViews. It defaults to Color.WHITE.
         */
        fun withBackgroundColor(color: Int): Builder {
            alertParams.backgroundColor = color
            return this
        }
    }
}
