/*
 * Shows the digital RMB payment page in a WebView and tells the payment platform when the user
 * leaves it. openActivity passes url, title and params as intent extras. onCreate calls init,
 * which reads these extras, builds the WebView and its clients, applies settings, exposes the
 * "AppFunctions" JavaScript object and then loads the URL. Three things lead to onBackPressed: the
 * back button, the system back action, and a page whose URL path contains KEY_RESULT_PATH_URL.
 * onBackPressed sends the "action_ccb_rbm_pay_status" local broadcast with status false and code
 * -1003 before finishing. onDestroy detaches and destroys the WebView and sets the field to null,
 * so the callbacks guard against null.
 */
package com.cytavel.ccbpay.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.ccbpay.util.DeviceUtils
import com.cytavel.ccbpay.util.VersionUtils
import com.cytavel.ccbpay.web.client.MyWebClient
import com.cytavel.ccbpay.web.client.MyWebViewClient
import com.cytavel.majia.R
import kotlinx.android.synthetic.main.activity_ccb_web.*

class CCBWebActivity : AppCompatActivity() {
    private var webView: WebView? = null
    private var webClient: MyWebClient? = null // 控制标题变化和进度
    private var url: String? = null
    private var params: String? = null

    companion object {
        const val KEY_RESULT_PATH_URL = "/app/payConfirm"

        const val KEY_WEB_URL = "url"
        const val KEY_TITLE = "title"
        const val KEY_PARAMS = "params"

        /**
         * If context is null, nothing is started. A null title leaves the layout's title
         * unchanged, because init only sets non-null titles.
         */
        @JvmStatic
        fun openActivity(context: Context?, url: String, title: String?, params: String?) {
            val intent = Intent(context, CCBWebActivity::class.java).apply {
                putExtra(KEY_WEB_URL, url)
                putExtra(KEY_TITLE, title)
                putExtra(KEY_PARAMS, params)
            }
            context?.startActivity(intent)
        }
    }

    // Download links are passed to an ACTION_VIEW intent. If no app can handle the intent, the
    // exception is printed and not thrown again.
    private val downloadListener = DownloadListener { url, _, _, _, _ ->
        try {
            val uri: Uri = Uri.parse(url)
            val intentDown = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intentDown)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val clientListener = object : MyWebViewClient.WebClientListener {
        override fun onPageStarted(view: WebView?, url: String?) {
            if (webView == null) return
            if(url != null){
                var path = ""
                try {
                    val uri = Uri.parse(url)
                    path = uri.path ?: ""
                }catch (e: Exception){}
                // Parse failures leave path empty, which never matches, so the page stays open.
                if(path.contains(KEY_RESULT_PATH_URL)){
                    onBackPressed()
                }
            }
        }

        override fun onLoadingUrl(view: String?) {}

        override fun onLoadingSuccess(view: WebView?, url: String?) {
            webView?.visibility = View.VISIBLE
            errorLltView.visibility = View.GONE
        }

        // Stops loading, steps back one history entry if possible, and swaps the WebView for the
        // error view. The touch listener returns false, so the touch is not consumed. A touch on
        // the error view reapplies settings and reloads the page.
        override fun onReceivedError() {
            if (webView == null) return
            webView?.run {
                stopLoading()
                if(canGoBack()) goBack()
                visibility = View.GONE
            }
            errorLltView.visibility = View.VISIBLE
            errorLltView.setOnTouchListener { v, event ->
                errorLltView.visibility = View.GONE
                initWebSettings()
                webView?.reload()
                false
            }
        }

        // Every URL is reported as not being a scheme URL.
        override fun isSchemeUrl(url: String?): Boolean {
            return false
        }

        override fun onPageLoading(view: WebView?, url: String?) {}
    }

    private fun getUserAgent(context: Context): String {
        return "; app=easybike; version=" + getVersionName(context)
    }

    // Strips build-flavour suffixes, so "3.2.0_uat" becomes "3.2.0". A null name stays null, and
    // getUserAgent then appends "version=null".
    private fun getVersionName(context: Context): String? {
        var name = VersionUtils.getVersionName(context)
        name = name?.replace("_dev", "")
        name = name?.replace("_uat", "")
        name = name?.replace("_vuat", "")
        name = name?.replace("_fat", "")
        return name
    }

    private fun initHybrid() {
        webView?.let {
            it.addJavascriptInterface(InJavaScriptLocalObj(), "AppFunctions")
        }
    }

    // Applies the shared settings first, then the storage, cache, file and geolocation settings
    // that are only set once. Mixed content is blocked from API 21 on.
    private fun initWebSetting() {
        initWebSettings()
        if (Build.VERSION.SDK_INT >= 21) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView?.settings?.domStorageEnabled = true
        // 8 × 1024 × 1024 = 8,388,608 bytes.
        webView?.settings?.setAppCacheMaxSize((1024 * 1024 * 8).toLong())
        this.cacheDir?.let {
            var appCachePath: String = it.absolutePath
            webView?.settings?.setAppCachePath(appCachePath)
        }
        webView?.settings?.allowFileAccess = true
        webView?.settings?.allowFileAccessFromFileURLs = false
        webView?.settings?.allowUniversalAccessFromFileURLs = false
        webView?.settings?.setAppCacheEnabled(true)
        webView?.settings?.databaseEnabled = true
        webView?.settings?.setGeolocationEnabled(true)
    }

    // Runs at startup and again on every error retry. The endsWith check stops the user-agent
    // suffix from being appended more than once.
    private fun initWebSettings() {
        webView?.settings?.run {
            loadWithOverviewMode = true
            useWideViewPort = true
            //支持缩放
            setSupportZoom(true)
            builtInZoomControls = false
            builtInZoomControls = true
            displayZoomControls = false
            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            javaScriptCanOpenWindowsAutomatically = true
            setNeedInitialFocus(false)
            // Every load goes to the network, so a retry always fetches the page again.
            cacheMode = WebSettings.LOAD_NO_CACHE
            setSavePassword(false)
            //userAgent 设置
            val appSuffix = getUserAgent(this@CCBWebActivity)
            if (!userAgentString.endsWith(appSuffix)) {
                userAgentString = userAgentString + appSuffix
            }
        }
    }

    // The WebView is created in code and fills webLayout, because -1 means MATCH_PARENT. The
    // chrome client drives the progress bar and passes page titles to the title view.
    private fun initWebView(params: String?) {
        webClient = MyWebClient(progressView, DeviceUtils.getDeviceWidth(this))
        showProgressView()
        webView = WebView(this)
        webView?.layoutParams = RelativeLayout.LayoutParams(-1, -1)
        webLayout.addView(webView)
        webView?.setDownloadListener(downloadListener)
        webView?.webChromeClient = webClient
        webView?.webViewClient = MyWebViewClient().apply {
            setWebClientListener(clientListener)
        }
        webClient?.setOnReceivedTitleListener { title ->
            if (!TextUtils.isEmpty(title)) {
                tvTitle.text = title
            }
        }
    }

    private fun showProgressView() {
        webClient?.setProgressVisible(true)
    }

    // The order matters: the WebView must exist before settings and the JavaScript object are
    // applied to it, and loadUrl comes last so the first load uses them. A missing URL extra loads
    // "".
    fun init() {
        intent?.run {
            url = getStringExtra(KEY_WEB_URL)
            val title = getStringExtra(KEY_TITLE)
            title?.let {
                tvTitle.text = it
            }
            params = getStringExtra(KEY_PARAMS)
        }
        initWebView(params)
        initWebSetting()
        initHybrid()
        ivBack.setOnClickListener {
            onBackPressed()
        }
        webView?.loadUrl(url ?: "")
    }

    // Every exit through here broadcasts a cancel status: false, code -1003, message "已取消支付". The
    // sendBroadcast call comes before super.onBackPressed.
    override fun onBackPressed() {
        val intent = Intent("action_ccb_rbm_pay_status")
            intent.putExtra("extra_pay_status", false)
            intent.putExtra("extra_pay_code", -1003)
            intent.putExtra("extra_pay_msg", "已取消支付")
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ccb_web)
        init()
    }

    // Removes the WebView from its parent and stops it before destroy. Any exception during
    // teardown is printed.
    override fun onDestroy() {
        super.onDestroy()
        try {
            webLayout.removeAllViews()
            webView?.run {
                stopLoading()
                settings?.javaScriptEnabled = false
                clearHistory()
                destroy()
                removeAllViews()
                webView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Forwarding pause and resume lets the WebView suspend and restart its own work along with the
    // activity.
    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }


    // initHybrid exposes this object to page scripts as "AppFunctions". Only methods annotated
    // with @JavascriptInterface can be called from the page.
    inner class InJavaScriptLocalObj {

        @JavascriptInterface
        fun getPayStatusById(payStatus: String?) {}
    }
}
