// Stand-in for mPaaS Nebula's web view (com.alipay.mobile.nebula.webview.APWebView), which wraps the UC core
// no public registry serves: here it is the system WebView.
package com.alipay.mobile.nebula.webview

import android.content.Context
import android.webkit.WebView

open class APWebView(context: Context) : WebView(context)
