/*
 * Shows a payment page in a WebView built at runtime, loads the URL from the launching intent
 * (with an optional single HTTP header and a session cookie), and reports the outcome as a local
 * broadcast on "action_pay_status". The result comes from one of two places. When a load ends on
 * the confirm path, injected JavaScript passes the page body text to the "AppFunctions" bridge.
 * Otherwise the back button reports a cancel. File inputs on the page go through the chrome client
 * to the system image or video capture, and the stored callback is answered in onActivityResult.
 * init must create webView before settings, the bridge and the load are applied, because all later
 * steps reach it through ?. calls that do nothing while it is null.
 */
package com.cytavel.allpay.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cytavel.allpay.R
import com.cytavel.allpay.base.AllPayBaseActivity
import com.cytavel.allpay.utils.DeviceUtils
import com.cytavel.allpay.utils.SystemMediaUtils
import com.cytavel.allpay.utils.VersionUtils
import com.cytavel.allpay.web.client.MyWebClient
import com.cytavel.allpay.web.client.MyWebViewClient

import kotlinx.android.synthetic.main.activity_web.*

import java.io.File
import java.util.HashMap

class WebActivity : AllPayBaseActivity() {
    
    private val TAG = "cmbc"
    /**
     * Created in initWebView and set back to null in onDestroy; because every use goes through ?.,
     * calls made after destruction do nothing.
     */
    internal var webView: WebView? = null
    /**
     * Pending file-chooser callbacks from the chrome client; wherever both are set,
     * uploadMessageAboveL is answered first, and each is nulled after answering so the page gets
     * exactly one reply.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    private var url: String? = null
    private var params: String? = null
    private var webClient: MyWebClient? = null
    private var headerKey: String? = null
    private var headerValue: String? = null
    /**
     * Output URIs prepared before the camera starts; they are the only source of a result when a
     * capture returns RESULT_OK with no data intent.
     */
    private var imageUri: Uri? = null
    private var videoUri: Uri? = null
    
    override fun getContentView(): Int {
        return R.layout.activity_web
    }
    
    override fun init() {
        super.init()
        // Any missing extra just leaves its field null; a null url later loads as an empty string.
        var intent = intent
        if (intent != null) {
            url = intent!!.getStringExtra(KEY_WEB_URL)
            val title = intent!!.getStringExtra(KEY_TITLE)
            if (title != null) {
                tvTitle.text = title
            }
            params = intent!!.getStringExtra(KEY_PARAMS)
            headerKey = intent!!.getStringExtra(KEY_HEADER_KEY)
            headerValue = intent!!.getStringExtra(KEY_HEADER_VALUE)
            
        }
        // Order matters: webView exists only after initWebView, and the settings, the bridge and
        // the cookie must all be in place before loadUrl.
        initWebView(params, headerKey,headerValue)
        initWebSetting()
        initHybrid()
        ivBack.setOnClickListener { onBackPressed() }
        syncCookie(this, url)
        
        // The extra header travels with the first request only, and only when both key and value
        // are non-empty; reloads and later navigations are sent without it.
        if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue)) {
            val headers = HashMap<String, String>()
            headers[headerKey!!] = headerValue!!
            webView?.loadUrl(url ?: "", headers)
        } else {
            webView?.loadUrl(url ?: "")
        }
    }
    
    //同步一下cookie
    private fun syncCookie(context: Context, url: String?) {
        // With no stored session id this returns early and leaves existing cookies untouched.
        if(TextUtils.isEmpty(CmbcCache.getSessionId())) {
            return
        }
        CookieSyncManager.createInstance(context)
        var cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Session cookies are cleared first, then the stored id is written verbatim as the cookie
        // string for url.
        cookieManager.removeSessionCookie()
        cookieManager.setCookie(url, CmbcCache.getSessionId())
        CookieSyncManager.getInstance().sync()
    }
    
    /**
     * The chrome client receives the progress view and the device width; the WebView fills
     * webLayout and is given the download listener, the chrome client and a MyWebViewClient
     * carrying the intent extras.
     */
    private fun initWebView(params: String?, headerKey: String?, headerValue: String?) {
        webClient = MyWebClient(progressView, DeviceUtils.getDeviceWidth(this))
        showProgressView()
        webView = WebView(this)
        webView?.layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webLayout.addView(webView)
        webView?.setDownloadListener(downloadListener)
        webView?.webChromeClient = webClient
        var client = MyWebViewClient()
        client.setWebClientListener(clientListener, params, headerKey,headerValue)
        webView?.setWebViewClient(client)
        // Page titles replace the header text, but empty titles are ignored, so the title from the
        // intent stays until the page supplies one.
        webClient?.setOnReceivedTitleListener(object : MyWebClient.OnReceivedTitleListener {
            override fun onReceivedTitle(title: String?) {
                if (!TextUtils.isEmpty(title)) {
                    tvTitle.text = title
                }
            }
        })
        // Both chooser paths store the callbacks before launching, so onActivityResult can find
        // them when the capture returns.
        webClient?.setOnImageChooserListener(object : MyWebClient.OnImageChooserListener {
            override fun openImageChooserActivity(valueCallback: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?
            ) {
                uploadMessage = valueCallback
                uploadMessageAboveL = filePathCallback
                this@WebActivity.openImageChooserActivity()
            }
    
            override fun openCameraVideoActivity(valueCallback: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?
            ) {
                uploadMessage = valueCallback
                uploadMessageAboveL = filePathCallback
                this@WebActivity.openCameraVideoActivity()
            }
        })
    }
    
    /**
     * On success the output URI is recorded in imageUri and the capture starts with
     * FILE_CHOOSER_RESULT_CODE; on failure the pending callback is answered with null so the
     * page's file input is released.
     */
    private fun openImageChooserActivity() {
        SystemMediaUtils.startSystemMediaViewByType(this, SystemMediaUtils.StartMediaType.IMAGE_CAMERA_AND_PICK, object : SystemMediaUtils.StartMediaCallback {
            override fun onSuccess(intent: Intent, uri: Uri, file: File) {
                imageUri = uri
                this@WebActivity.startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE)
            }
        
            override fun onFailed(errCode: Int, msg: String) {
                // Only one callback is answered, the array form first, which matches the priority
                // used in onActivityResult.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL?.onReceiveValue(null)
                    uploadMessageAboveL = null
                } else if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
            }
        })
    
    }
    
    /**
     * This mirrors openImageChooserActivity for video, keeping the URI in videoUri and using
     * FILE_CHOOSER_TAKE_VIDEO_RESULT_CODE so onActivityResultAboveL knows which URI to fall back
     * on.
     */
    private fun openCameraVideoActivity() {
        SystemMediaUtils.startSystemMediaViewByType(this, SystemMediaUtils.StartMediaType.VIDEO_CAMERA, object : SystemMediaUtils.StartMediaCallback {
            override fun onSuccess(intent: Intent, uri: Uri, file: File) {
                videoUri = uri
                this@WebActivity.startActivityForResult(intent, FILE_CHOOSER_TAKE_VIDEO_RESULT_CODE)
            }
        
            override fun onFailed(errCode: Int, msg: String) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL?.onReceiveValue(null)
                    uploadMessageAboveL = null
                } else if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
            }
        })
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If nothing is pending, other request codes and stale results return here without
        // touching either callback.
        if (requestCode == FILE_CHOOSER_RESULT_CODE || requestCode == FILE_CHOOSER_TAKE_VIDEO_RESULT_CODE) {
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return
            }
            var result: Uri? = null
            // The single-URI callback gets the data URI only for RESULT_OK with a data intent; a
            // cancel or an empty result is sent as null.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data!!.data
            }
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }
    
    /**
     * Builds the URI array in three cases: any non-OK result gives null; OK with no intent gives
     * the recorded camera URI chosen by request code; OK with an intent uses the clip data, but a
     * non-null dataString replaces that with one URI. For example, two clip items plus a
     * dataString yield an array of one.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                //捕获拍照的结果
                if (requestCode == FILE_CHOOSER_TAKE_VIDEO_RESULT_CODE) {
                    if (videoUri != null) {
                        results = arrayOf(videoUri!!)
                    }
                } else {
                    if (imageUri != null) {
                        results = arrayOf(imageUri!!)
                    }
                }
            } else {
                val dataString = intent!!.dataString
                val clipData = intent!!.clipData
                if (clipData != null) {
                    val itemCount = clipData!!.itemCount
                    // The array is pre-filled with Uri.EMPTY and then overwritten item by item.
                    results = Array(itemCount) { Uri.EMPTY }
                    for (i in 0 until itemCount) {
                        val item = clipData!!.getItemAt(i)
                        val uri = item.uri
                        results[i] = uri
                    }
                }
                if (dataString != null) {
                    val uri = Uri.parse(dataString)
                    results = arrayOf(uri)
                }
            }
        }
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL?.onReceiveValue(results)
        }
        // Cleared even when it was already null, so the next chooser starts with no pending
        // callback.
        uploadMessageAboveL = null
    }
    
    /**
     * Downloads are handed to an external app via ACTION_VIEW; a failure such as no matching app
     * is only logged, and the page stays as it was.
     */
    private val downloadListener = object : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?,
                                     contentDisposition: String?, mimetype: String?, contentLength: Long) {
            try {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    
    private fun initHybrid() {
        // The bridge becomes window.AppFunctions for page scripts; it is used by the script
        // injected in onLoadingSuccess and depends on JavaScript being enabled in initWebSettings.
        webView?.addJavascriptInterface(InJavaScriptLocalObj(), "AppFunctions")
    }
    
    /**
     * Back always reports cancel code -1003 with status false and closes the screen; it never
     * steps back through the WebView history.
     */
    override fun onBackPressed() {
        var i = Intent("action_pay_status")
        i.putExtra("extra_pay_status", false)
        i.putExtra("extra_pay_code", -1003)
        i.putExtra("extra_pay_msg", "已取消支付")
        LocalBroadcastManager.getInstance(this).sendBroadcast(i)
        super.onBackPressed()
    }
    
    inner class InJavaScriptLocalObj {
        @JavascriptInterface
        fun getPayStatusById(payStatus: String?) {
            var i = Intent("action_pay_status")
            val isSuccess = KEY_SUCCESS.equals(payStatus)
            i.putExtra("extra_pay_status", isSuccess)
            if (!isSuccess) {
                i.putExtra("extra_pay_code", -1001)
                i.putExtra("extra_pay_msg", "民生银行支付失败")
            }
            LocalBroadcastManager.getInstance(this@WebActivity).sendBroadcast(i)
            finish()
        }
    }
    
    private fun initWebSetting() {
        // The shared base settings go first; the storage, file and cookie options below are
        // layered on top.
        initWebSettings()
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above, an https page may not load http subresources.
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView?.settings?.domStorageEnabled = true
        // 1024 * 1024 * 8 = 8,388,608 bytes of app cache, stored under the activity's cacheDir.
        webView?.settings?.setAppCacheMaxSize(1024 * 1024 * 8)
        cacheDir?.let {
            val appCachePath = it.absolutePath
            webView?.settings?.setAppCachePath(appCachePath)
        }
        webView?.settings?.allowFileAccess = true
        // Pages loaded from file URLs may not read other file URLs or any other origin, even
        // though allowFileAccess is on.
        webView?.settings?.setAllowFileAccessFromFileURLs(false)
        webView?.settings?.setAllowUniversalAccessFromFileURLs(false)
        webView?.settings?.setAppCacheEnabled(true)
        webView?.settings?.databaseEnabled = true
        webView?.settings?.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= 21) {
            var cookieManager: CookieManager = CookieManager.getInstance()
            // On API 21 and above, third-party cookies are allowed for this WebView.
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }
    }
    
    /**
     * Also re-run by the error retry in clientListener, so every step must tolerate being applied
     * twice.
     */
    internal fun initWebSettings() {
        val webSettings = webView?.settings
        webSettings?.setLoadWithOverviewMode(true)
        webSettings?.setUseWideViewPort(true)
        webSettings?.setSupportZoom(true)
        webSettings?.setBuiltInZoomControls(false)
        webSettings?.setBuiltInZoomControls(true)
        webSettings?.setDisplayZoomControls(false)
        webSettings?.setJavaScriptEnabled(true)
        webSettings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL)
        webSettings?.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings?.setNeedInitialFocus(false)
        // LOAD_NO_CACHE sends every load to the network and ignores cached copies.
        webSettings?.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webSettings?.setSavePassword(false)
    
        val ua = webSettings?.userAgentString
        val uaSuffix = getUserAgent(this)
        // The suffix check stops repeat appends on re-run: "Mozilla/5.0 X" becomes "Mozilla/5.0 X;
        // app=easybike; version=1.2.0", and a second call sees the suffix and skips.
        if (ua?.endsWith(uaSuffix) != true) {
            webSettings?.userAgentString = ua + uaSuffix
        }
    }
    
    private fun getUserAgent(context: Context): String = "; app=easybike; version=" + getVersionName(context)
    
    /**
     * Strips build-variant tags, e.g. "1.2.0_uat" becomes "1.2.0"; a null name stays null.
     */
    private fun getVersionName(context: Context): String? {
        var versionName = VersionUtils.getVersionName(context)
        if (versionName != null) {
            versionName = versionName.replace("_dev", "")
            versionName = versionName.replace("_uat", "")
            versionName = versionName.replace("_vuat", "")
            versionName = versionName.replace("_fat", "")
        }
        return versionName
    }
    
    private fun showProgressView() {
        webClient?.run {
            if (webClient != null) {
                setProgressVisible(true)
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }
    
    override fun onPause() {
        super.onPause()
        // Pausing the WebView with the activity halts its processing while the screen is not in
        // front.
        webView?.onPause()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        try {
            // The view is detached and JavaScript disabled before destroy, so no bridge call
            // arrives during teardown; any exception is logged so onDestroy still completes.
            webLayout.removeAllViews()
            webView?.stopLoading()
            webView?.settings?.setJavaScriptEnabled(false)
            webView?.clearHistory()
            webView?.destroy()
            webView?.removeAllViews()
            webView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
    }
    
    private val clientListener = object : MyWebViewClient.WebClientListener {
        override fun isSchemeUrl(url: String?): Boolean {
            return false
        }
    
        override fun onPageLoading(view: WebView?, url: String?) {
        }
    
        override fun onLoadingSuccess(
            view: WebView?,
            url: String?
        ) {
            webView?.setVisibility(View.VISIBLE)
            errorLltView.setVisibility(View.GONE)
            url?.let {
                if (it.endsWith(KEY_RESULT_END_URL)) {
                    // 读取结果页正文，交给 AppFunctions 回传支付状态
                    view?.loadUrl("javascript:window.AppFunctions.getPayStatusById(document.getElementsByTagName(\"body\")[0].innerText);");
                }
            }
        }
    
        override fun onLoadingUrl(url: String?) {
        }
    
        // On error the current load stops, the WebView goes back one page if it can, and the error
        // view replaces it until tapped.
        override fun onReceivedError() {
            if (webView == null) {
                return
            }
            webView?.stopLoading()
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            }
            webView?.setVisibility(View.GONE)
            errorLltView.setVisibility(View.VISIBLE)
            errorLltView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Every non-UP event is consumed so the gesture keeps arriving, and only
                    // ACTION_UP triggers the retry. The WebView stays hidden during the retry
                    // until onLoadingSuccess shows it again.
                    if (event?.action != MotionEvent.ACTION_UP) {
                        return true
                    }
                    errorLltView.setVisibility(View.GONE)
                    initWebSettings()
                    webView?.reload()
                    return false
                }
            })
        }
    }
    
    companion object {
        /**
         * The two request codes tell onActivityResultAboveL whether to fall back on imageUri or
         * videoUri.
         */
        const val FILE_CHOOSER_RESULT_CODE = 10000
        const val FILE_CHOOSER_TAKE_VIDEO_RESULT_CODE = 10002
        const val KEY_TITLE: String = "title"
        const val KEY_WEB_URL = "url"
        const val KEY_PARAMS: String = "params"
        const val KEY_HEADER_KEY: String = "headerKey"
        const val KEY_HEADER_VALUE: String = "headerValue"
        const val KEY_RESULT_END_URL: String = "/app/cmbc/payConfirm"
        /**
         * The trailing newline is part of the match against the page's body text.
         */
        const val KEY_SUCCESS: String = "success\n"
        @JvmStatic
        fun openActivity(context: Context?, url: String, title: String?, params: String?, headerKey: String?, headerValue: String?) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(KEY_WEB_URL, url)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_PARAMS, params)
            intent.putExtra(KEY_HEADER_KEY, headerKey)
            intent.putExtra(KEY_HEADER_VALUE, headerValue)
            context?.startActivity(intent)
        }
    }
}
