/*
 * A WebView for ad pages that sends some URL schemes to other apps or to the in-app web starter,
 * forwards page events to an optional AdWebClientListener, and reloads when a login or logout
 * broadcast arrives. Setup runs from the constructor through init() and initWebSetting().
 * MyWebViewClient asks clientListener.isSchemeUrl for each URL, which runs configScheme and then
 * openOtherApp. The first loadUrl call registers the broadcast receiver, and onDestroy must be
 * called to unregister it and destroy the view.
 */
package com.cytavel.advertbundle.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.DownloadListener
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.carkey.hybrid.HybridManager
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.bundlelibrary.web.WebConfig
import com.cytavel.bundlelibrary.web.client.MyWebClient
import com.cytavel.bundlelibrary.web.client.MyWebViewClient
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.ScreenUtils
import com.cytavel.router.DeepLinkHelper
import java.util.Locale

/**
 * 广告web视图
 *
 */
class AdWebView :
    WebView, LoginOrOutReceiver.OnLoginOrOutListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Created lazily, so the receiver exists only once registerLoginOrOutReceiver first runs.
     */
    private val loginOrOutReceiver by lazy { LoginOrOutReceiver() }

    /**
     * The bridge given to MyWebViewClient. URL decisions go through configScheme. Other callbacks
     * reach mWebClientListener only if one has been set, so events before setWebClientListener are
     * dropped.
     */
    private val clientListener = object : MyWebViewClient.WebClientListener {
        override fun isSchemeUrl(url: String): Boolean {
            return configScheme(url)
        }

        override fun onLoadingSuccess(view: WebView, url: String) {
            mWebClientListener?.onLoadingSuccess(view, url)
        }

        override fun onLoadingUrl(url: String) {
            mWebClientListener?.onLoadingUrl(url)
        }

        override fun onPageLoading(view: WebView, url: String) {
            mWebClientListener?.onPageLoading(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            mWebClientListener?.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {
            // The older error callback stops loading and steps back one history entry when it can,
            // then notifies the listener. The request-based overload below only forwards.
            stopLoading()
            if (canGoBack()) {
                this@AdWebView.goBack()
            }
            mWebClientListener?.onReceivedError(view, errorCode, description, failingUrl)
        }

        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            mWebClientListener?.onReceivedError(view, request, error)
        }
    }

    /**
     * Downloads are not handled inside the view. The URL is handed to ACTION_VIEW so another app
     * can take it. Failures, such as no matching activity or a null URL, are only printed.
     */
    private val downloadListener = DownloadListener { url: String?, _: String?, _: String?, _: String?, _: Long ->
        try {
            val uri: Uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var mWebClientListener: AdWebClientListener? = null
    /**
     * Holds schemes already launched by openOtherApp. A scheme found here is not launched again
     * and is simply reported as handled.
     */
    private val openScheme = ArrayList<String>()
    /**
     * Holds the user agent as first read from settings. Later calls to initWebSetting, such as
     * after login, append the suffix to this base, so it is never doubled.
     */
    private var baseUserAgent: String? = null
    private var receiverRegistered = false

    /**
     * This block comes after the field declarations, so clientListener, downloadListener and the
     * other fields are already set when init() runs.
     */
    init {
        init()
    }

    private fun configScheme(url: String?): Boolean {
        if (!TextUtils.isEmpty(url)) {

            if (url?.startsWith("marketing://") == true) {
                try {
                    val params = url.split("url=")
                    if (params.size > 1) {
                        WebStarter.with(context).url(params[1]).start()
                    }
                    // Returns true even when there is no url= part. If an exception is thrown,
                    // control falls through to the later prefix checks and finally to
                    // openOtherApp.
                    return true
                } catch (e: Exception) {
                    Logger.error("open scheme error!", e)
                }
            }

            if (url?.startsWith("cytavel://") == true) {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    context.startActivity(intent)
                    return true
                } catch (e: Exception) {
                    Logger.error("open scheme error!", e)
                    return false
                }
            }

            if (url?.startsWith("tel:") == true) {
                try {
                    val uri: Uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_DIAL, uri)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Logger.error("open scheme error!", e)
                }
                return true
            }

            if (url?.startsWith("weixin://") == true || url?.startsWith("alipays://") == true ||
                url?.startsWith("androidamap://") == true
            ) {
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = Uri.parse(url)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    Logger.error("open scheme error!", e)
                }
                return true
            }

            return openOtherApp(url)
        }
        return false
    }

    private fun init() {
        // The transparent ColorDrawable, with alpha also set to 0, lets whatever is behind the
        // view show through the page background.
        background = ColorDrawable(Color.TRANSPARENT)
        background.alpha = 0
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        downloadListener.apply {
            setDownloadListener(this)
        }
        // The chrome client is given the screen size from ScreenUtils; its first argument is null.
        webChromeClient = MyWebClient(null, ScreenUtils.getScreenSize(context))
        webViewClient = MyWebViewClient().apply {
            setClientListener(clientListener)
        }
        initWebSetting()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebSetting() {
        //开启调试
        if (WebConfig.isDebug) setWebContentsDebuggingEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.apply {
            domStorageEnabled = true
            val cacheDir = context.cacheDir
            val cacheDirPath = cacheDir.absolutePath
            setAppCachePath(cacheDirPath)
            allowFileAccess = true
            setAppCacheEnabled(true)
            setGeolocationEnabled(true)
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = true
            setDisplayZoomControls(false)
            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            javaScriptCanOpenWindowsAutomatically = true
            setNeedInitialFocus(false)
            if (baseUserAgent == null) baseUserAgent = userAgentString
            // The suffix is whatever AppUtils returns at the time of this call. For a base user
            // agent B and a suffix S, each run sets B followed by S, never B followed by S twice.
            userAgentString = baseUserAgent + (AppUtils.getUserAgentSuffix(context))
        }
    }

    // 从别的app打开
    private fun openOtherApp(url: String?): Boolean {
        try {
            val uri = Uri.parse(url)
            val schema = uri.scheme ?: return false
            if (!TextUtils.equals(schema, "https") &&
                !TextUtils.equals(schema, "http")
            ) {
                if (DeepLinkHelper.isSchemeSupported(schema.toLowerCase(Locale.getDefault())) &&
                    !openScheme.contains(schema)
                ) {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.data = uri
                    val activities =
                        context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    val resolved = activities != null && activities.isNotEmpty()
                    if (resolved) {
                        openScheme.add(schema)
                        context.startActivity(intent)
                    }
                    return resolved
                } else {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun registerLoginOrOutReceiver() {
        // The flag guards against registering the same receiver twice on repeated loadUrl calls.
        if (receiverRegistered) return
        receiverRegistered = true
        loginOrOutReceiver.setOnLoginOrOutListener(this)
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(loginOrOutReceiver, IntentFilter("com.cytavel.login.action"))
    }

    private fun unregisterLoginOrOutReceiver() {
        // Unregisters without checking receiverRegistered, then clears the flag so a later loadUrl
        // can register again.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(loginOrOutReceiver)
        receiverRegistered = false
    }

    /**
     * Passes the activity, the host, this view and the name AppFunctions to a new HybridManager.
     * That manager instance is not kept by the view.
     */
    fun initHybrid(activity: Activity, hybridHost: Any?) {
        HybridManager().init(
            activity,
            hybridHost,
            this,
            "AppFunctions"
        )
    }

    /**
     * Only this single-argument overload registers the login receiver, and it does so after the
     * load has started.
     */
    override fun loadUrl(url: String?) {
        super.loadUrl(url)
        registerLoginOrOutReceiver()
    }

    /**
     * Unregisters before destroy(). All steps share one try block, so an exception in any step
     * skips the steps after it.
     */
    fun onDestroy() {
        try {
            unregisterLoginOrOutReceiver()
            removeAllViews()
            stopLoading()
            settings.javaScriptEnabled = false
            tag = null
            clearHistory()
            destroy()
        } catch (e: Exception) {
            Logger.error("web  destory error!", e)
        }
    }

    override fun onLoginSuccess() {
        // initWebSetting runs before reload so the reloaded page is requested with a freshly
        // rebuilt user agent.
        initWebSetting()
        reload()
    }

    override fun onLogoutSuccess() {
        reload()
    }

    interface AdWebClientListener {
        /**
         * 页面加载成功
         */
        fun onLoadingSuccess(view: WebView?, url: String?)

        /**
         * 开始去加载URL
         */
        fun onLoadingUrl(url: String?)

        fun onPageLoading(view: WebView?, url: String?)

        /**
         * 开始加载
         */
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)

        /**
         * 加载错误
         */
        fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)

        /**
         * 加载错误
         */
        fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?)
    }

    /**
     * Only one listener is kept; each call replaces the previous one.
     */
    fun setWebClientListener(mWebClientListener: AdWebClientListener) {
        this.mWebClientListener = mWebClientListener
    }
}
