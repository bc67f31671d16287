package com.cytavel.bundlelibrary.web

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity

/**
 * Shows the page named by the "url" extra in a WebView. A subclass may give its own layout
 * ([getContentView]); the WebView then goes at its end. [init] runs once the view is set.
 */
open class WebActivity : FragmentActivity() {

    protected lateinit var webView: WebView

    open fun getContentView(): Int = 0

    open fun init() {
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.webViewClient = WebViewClient()
        val layout = getContentView()
        if (layout == 0) {
            setContentView(webView)
        } else {
            setContentView(layout)
            val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            root.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        init()
    }
}
