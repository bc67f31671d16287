package com.cytavel.bundlelibrary.phWeb

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.carkey.hybrid.HybridManager
import com.carkey.hybrid.JsonUtil
import com.carkey.hybrid.control.HybridCode
import com.carkey.hybrid.entity.HyCallBack
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.bundlelibrary.phWeb.behavior.IWebViewInitializer
import com.cytavel.bundlelibrary.phWeb.behavior.IWebViewTopBarBehavior
import com.cytavel.bundlelibrary.phWeb.behavior.WebPageStatusBehavior
import com.cytavel.bundlelibrary.phWeb.debug.DebugParams
import com.cytavel.bundlelibrary.phWeb.debug.DebugTabActivity
import com.cytavel.bundlelibrary.phWeb.initializer.ImageChooserInitializer
import com.cytavel.bundlelibrary.phWeb.initializer.WebViewSettingsInitializer
import com.cytavel.bundlelibrary.phWeb.prerequest.PreRequestResponseHolder
import com.cytavel.bundlelibrary.phWeb.util.checkScreen
import com.cytavel.bundlelibrary.phWeb.util.getCheckInterval
import com.cytavel.bundlelibrary.phWeb.util.getScreenStatus
import com.cytavel.bundlelibrary.phWeb.util.WebConfigCenter
import com.cytavel.bundlelibrary.phWeb.util.WebViewPool
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro
import com.cytavel.bundlelibrary.web.SchemeWhiteList
import com.cytavel.bundlelibrary.web.behavior.WebPageBehaviorMixin
import com.cytavel.bundlelibrary.web.client.MyWebClient
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.vehicle.ui.loading.HMLoadingLayout
import com.cytavel.vehicle.ui.loading.HMUILoading
import com.cytavel.vehicle.ui.navi.HMUITopBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

open class PhWebFragment : BaseFragment(),
        LoginOrOutReceiver.OnLoginOrOutListener,
        JsApiAdapter.NavBarActions, // Implement NavBarActions interface
        IWebViewInitializer, // Implement IWebViewInitializer interface
        IWebViewTopBarBehavior, // Implement IWebViewTopBarBehavior interface
        WebPageStatusBehavior, // Implement WebPageStatusBehavior interface
        WebPageBehaviorMixin // Implement WebPageBehaviorMixin interface
{

    override fun setRightTextAction(text: String?, targetUrl: String?) {
        val topBar = view?.findViewById<HMUITopBar>(R.id.webTopBar)
        // Falls back to the deal-history label and page when the caller passes nulls.
        topBar?.setRightText(text ?: getString(R.string.web_right_action_deal_history))
        topBar?.setOnRightTextClickListener(object :
            HMUITopBar.OnRightTextClickListener {
            override fun onRightTextClick() {
                context?.let {
                    PhWebStarter.create(it,
                            targetUrl
                            ?: "http://m.app.example/AppHitchMainH5/latest/index.html#/driver-finish-order-rate-history")
                            .setRequestCode(-1).start()
                }
            }
        })

    }

    companion object {
        const val TAG = "PhWebFragment"
        const val SHOW_TOPBAR_KEY = "showTopbar"
        const val SHOW_PROGRESS_VIEW_KEY = "showProgressView"
        const val NEED_DEFAULT_ERROR_PAGE_KEY = "KEY_NEED_DEFAULT_ERROR_PAGE"
        const val NEED_LOADING_URL_KEY = "KEY_NEED_LOADING_URL"
        const val NEED_LOADING_RESOURCE_KEY = "KEY_NEED_LOADING_RESOURCE"
        const val NEED_LOADING_TYPE_KEY = "KEY_NEED_LOADING_TYPE"
        /**
         * Read in onViewCreated rather than in onCreate.
         */
        const val OFFLINE_STATUS_KEY = "KEY_OFFLINE_STATUS"
        const val CONTAINER_REUSE_OPEN_KEY = "KEY_CONTAINER_REUSE_OPEN"
        const val RESOURCE_OPTIMIZE_OPEN_KEY = "KEY_RESOURCE_OPTIMIZE_OPEN"
        const val PRE_REQUEST_CONFIG_KEY = "KEY_PRE_REQUEST_CONFIG"
        /**
         * Used as the intent action of the debug event, not as an argument key.
         */
        const val DEBUG_TOOL_KEY = "KEY_DEBUG_TOOL"

        protected const val URL_KEY = "url"
        protected const val TITLE_KEY = "title"
        protected const val LOAD_START_TIME_KEY = "load_start_time"

    }

    /**
     * Initializes the progress view for the WebFragment.
     *
     * This function performs the following actions:
     * - Checks if the progress bar should be hidden based on the current URL.
     * - Logs the status of the progress bar visibility.
     * - Updates the WebChromeClient with the progress view visibility status.
     */
    private fun initProgressView() {
        // Check if the progress bar should be hidden based on the URL
        if (isHideProgressBar(url)) {
            // Log that the progress bar is hidden
            Logger.d("H5Offline", "initProgressView() hideProgressBar=1")
            // Can only switch the bar off. A URL cannot re-enable it after the argument has turned
            // it off.
            showProgressView = false // Set the flag to hide the progress view
        } else {
            // Log that the progress bar is visible
            Logger.d("H5Offline", "initProgressView() hideProgressBar=0")
        }
        // Update the WebChromeClient with the status of the progress view
        webChromeClient?.setShowProgress(showProgressView)
    }

    /**
     * Finishes the current activity if it exists.
     *
     * This function checks if the activity is not null and calls finish() to close it.
     */
    private fun finishActivity() {
        if (activity != null) {
            activity?.finish() // Close the current activity
        }
    }

    /**
     * Opens an external scheme URL.
     *
     * This function attempts to parse the provided URL and checks if it corresponds
     * to an external scheme (i.e., not HTTP or HTTPS). If the scheme is whitelisted and
     * has not been opened before, it creates an Intent to open the URL in an external app.
     *
     * @param view The view from which the URL is being handled.
     * @param url The URL to be opened.
     * @return False for HTTP/HTTPS URLs, on errors, or when no app can handle the scheme; true otherwise.
     */
    private fun openExternalScheme(view: View, url: String): Boolean {
        try {
            // Parse the URL into a Uri object
            val uri = Uri.parse(url)
            // Get the scheme from the parsed URI
            val scheme = uri.scheme

            // Check if the scheme is not HTTP or HTTPS
            if (!TextUtils.equals(scheme,"https") && !TextUtils.equals(scheme,"http")) {
                // Starts true, so a non-HTTP URL whose scheme is not whitelisted, or was already
                // launched once, is still reported as handled without opening anything.
                var value = true
                // Check if the scheme is in the whitelist and has not been opened yet
                if (SchemeWhiteList.contains(scheme) && !allowedSchemes.contains(scheme)) {
                    // Create an Intent to handle the external scheme
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW // Set action to view
                    intent.data = uri // Set the URI for the Intent

                    val context = view.context // Get the context from the view
                    // Check if there are activities to handle this Intent
                    value = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0

                    // If a valid Intent was found
                    if (value) {
                        // Recorded before starting, so a second navigation with this scheme is not
                        // launched again.
                        scheme?.let { allowedSchemes.add(it) } // Remember the opened scheme
                        context.startActivity(intent) // Start the activity for the Intent
                    }
                }
                return value
            }
        } catch (e: Exception) {
            e.printStackTrace() // Print stack trace in case of error
        }
        // Reached for http and https, and after any exception, so those URLs are left to the
        // WebView to load.
        return false
    }

    /**
     * Checks if the navigation bar should be hidden based on the provided URL.
     *
     * This function determines if the URL contains the parameter that indicates
     * whether the navigation bar should be hidden or not.
     *
     * @param url The URL to be checked.
     * @return True if the navigation bar should be hidden; false otherwise.
     */
    private fun isHideNaviBar(url: String?): Boolean {
        // Return true if the URL contains "hideNaviBar=1", otherwise return false
        return url?.contains("hideNaviBar=1") ?: false
    }

    /**
     * Checks if the progress bar should be hidden based on the provided URL.
     *
     * This function determines if the URL contains the parameter that indicates
     * whether the progress bar should be hidden or not.
     *
     * @param url The URL to be checked.
     * @return True if the progress bar should be hidden; false otherwise.
     */
    private fun isHideProgressBar(url: String?): Boolean {
        // Return true if the URL contains "hideProgressBar=1", otherwise return false
        return url?.contains("hideProgressBar=1") ?: false
    }

    /**
     * Reports the entry of an offline web page.
     *
     * This function creates a new analytics event to track the entry of offline web pages
     * and logs the URL associated with the event for further analysis.
     *
     * @param url The URL of the offline web page that is being entered.
     */
    private fun reportOfflineEnter(url: String?) {
        // Create a new base point event for tracking offline web page entries
        val event = BasePointUbtEvent("hitch_new_offline_h5_enter", "hitch")
        // Add the URL to the event for context
        event.putString("url", url)
        // Report the event to the analytics service
        HiUBT.getInstance().track(event)
    }

    /**
     * Initializes user-defined web views.
     *
     * This function creates a new instance of MyWebViewClient for handling web view interactions
     * and sets up a custom MyWebClient for web chrome features. It also assigns the created
     * web view client and chrome client to the web view.
     */
    private fun initWebViews() {
        // Initialize the WebView Client
        webViewClient = createWebViewClient()
        // Create a new instance of MyWebClient for handling web chrome callbacks
        val progressView = view?.findViewById<View>(R.id.progressView)!!
        webChromeClient = createWebChromeClient(progressView)
        // Assign the web chrome client to the web view
        webView.webChromeClient = webChromeClient
        // Assign the web view client to the web view
        webView.webViewClient = webViewClient ?: createWebViewClient()
    }


    private fun setupWebView() {
        // With container reuse on, initWebView is skipped, so a pooled WebView keeps the settings
        // it already carries. Only a newly built WebView is configured here.
        if (!containerReuseOpen) initWebView(webView)
        initWebViews()

    }


    private fun setupListeners() {
        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
                openDownload(this@PhWebFragment, url, userAgent, contentDisposition, mimetype, contentLength)
            }
        })
        // Attached after initWebViews has set webViewClient. With a null client, no listener is
        // set.
        webViewClient?.setWebClientListener(object : MyWebViewClient.WebClientListener {
            // Resetting loadStartTime stops reportLoadDuration from sending a duration for a
            // failed load.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                this@PhWebFragment.showRetryView()
                val ubtEvent = BasePointUbtEvent("hitch_new_offline_h5_load_error", "hitch")
                ubtEvent.putString("url", url)
                ubtEvent.putInt("errorCode", errorCode)
                HiUBT.getInstance().track(ubtEvent)
                this@PhWebFragment.loadStartTime = 0
            }

            override fun onLoadResource(url: String?) {
            }

            override fun onVisitedHistoryUpdated(view: WebView?, url: String?) {
                // Runs once. History is cleared after the first recorded visit, so canGoBack in
                // goBackOrFinish ignores earlier entries and the back press can close the page.
                if (isFirstLoad) {
                    view?.clearHistory()
                    isFirstLoad = false
                }
            }

            // Request errors also cancel duration reporting, but do not show the retry view.
            override fun onReceivedRequestError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                this@PhWebFragment.loadStartTime = 0
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                this@PhWebFragment.showWebContent()
                // Overwritten on every finished page, so it always holds the most recent one.
                this@PhWebFragment.loadSuccessTime = System.currentTimeMillis()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                this@PhWebFragment.showLoadingState()
            }

            override fun shouldOverrideUrlLoading(url: String?): Boolean {
                // A null URL is never intercepted.
                if (url == null) return false
                return shouldOverrideUrl(url)
            }
        })
        webChromeClient?.setOnReceivedTitleListener { title ->
            updateTitle(this@PhWebFragment, title)
        }

        activity?.let { hostActivity ->
            webChromeClient?.setOnImageChooserListener(ImageChooserInitializer(hostActivity))
        }


    }
    // Set when checkScreenStatus is called before the screen check has a result.
    private var pendingCallbackName: String? = null
    private var pendingCallbackId: String? = null


    private fun initHybrid() {
        Logger.d(TAG, "initHyBird")
        hybridManager = HybridManager()
        hybridManager?.init(activity, this, webView, "AppFunctions")
    }

    /**
     * Registers the login receiver.
     *
     * This function creates the login receiver if needed, sets this Fragment as its
     * OnLoginOrOutListener and registers it with a local broadcast manager only if the
     * context is available.
     */
    private fun registerLoginReceiver() {
        // Initialize the login receiver if it is not already created
        if (loginReceiver == null) {
            // One receiver instance is kept and reused across view recreations.
            loginReceiver = LoginOrOutReceiver()
        }
        loginReceiver?.let { receiver ->
            receiver.setOnLoginOrOutListener(this) // Set this Fragment as the listener for login/out actions
            context?.let {
                // Skipped when there is no context, and then no login or logout reloads happen.
                LocalBroadcastManager.getInstance(it).registerReceiver(
                        receiver,
                        IntentFilter("com.cytavel.login.action")
                ) // Register the receiver with the local broadcast manager
            }
        }
    }

    override fun setNavBarRightImage(resId: Int) {
        val topBar: HMUITopBar? = view?.findViewById(R.id.webTopBar)
        topBar?.setRightImage(resId)
    }

    override fun setTitleText(text: String) {
        val topBar: HMUITopBar? = view?.findViewById(R.id.webTopBar)
        topBar?.setTitleText(text)
    }

    override fun setTopContainerVisible(isVisible: Boolean) {
        val topContainer: FrameLayout? = view?.findViewById(R.id.topContainer)
        topContainer?.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    override fun setNaviBarVisible(isVisible: Boolean) {
        setTopContainerVisible(isVisible)
    }

    override fun setLeftCloseEnabled(enabled: Boolean) {
        val hmuiTopBar: HMUITopBar? = view?.findViewById(R.id.webTopBar)
        hmuiTopBar?.setLeftClose(enabled)
    }

    override fun setRightText(text: String) {
        val hmuiTopBar: HMUITopBar? = view?.findViewById(R.id.webTopBar)
        hmuiTopBar?.setRightText(text)
    }

    override fun setNavBarRightCustService() {
        jsApiAdapter.setNavBarRightCustService()
    }

    override fun setOnRightActionClickListener(listener: JsApiAdapter.OnRightActionClickListener) {
        val hmuiTopBar: HMUITopBar? = view?.findViewById(R.id.webTopBar)
        hmuiTopBar?.setOnRightTextClickListener(object : HMUITopBar.OnRightTextClickListener {
            override fun onRightTextClick() {
                listener.onRightActionClick()
            }
        })
    }

    override fun setRightDealHistory() {
       jsApiAdapter.setRightDealHistory()
    }

    override fun setNavBarTitle(title: String) {
        setTitleText(title)
    }

    override fun setProgressVisible(visible: Boolean) {
        val progressView: View? = view?.findViewById(R.id.progressView)
        progressView?.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    override fun onPageClosed() {
    }

    override fun setNavBarRightShare(shareContent: EventSharePro) {
        jsApiAdapter.setNavBarRightShare(shareContent)
    }

    override fun directItemShare(eventSharePro: DirectSharePro) {
        jsApiAdapter.directItemShare(eventSharePro)
    }

    override fun setNavBarRightRideShare(shareContent: RideSharePro) {
        jsApiAdapter.setNavBarRightRideShare(shareContent)
    }

    override fun directShare(eventSharePro: DirectSharePro) {
        jsApiAdapter.directShare(eventSharePro)
    }

    override fun showRightAction(isShow: Boolean) {
        // The non-null cast throws when the view or webTopBar is missing, unlike the other top-bar
        // setters.
        val hmuiTopBar = view?.findViewById<View>(R.id.webTopBar) as HMUITopBar
        hmuiTopBar.showRightImgView(isShow)

    }

    private var webViewClient: MyWebViewClient? = null
    private var webChromeClient: MyWebClient? = null
    private var handler: Handler? = null
    private var hybridManager: HybridManager? = null
    // Set only when the initial URL is handed off in onViewCreated.
    private var finishedEarly = false
    private var loadingResId = 0
    private var loadingType: HMLoadingLayout.Type? = null
    private var loadingDialog: HMUILoading? = null
    var loadStartTime: Long = 0
    var pageInitTime: Long = 0
    var loadSuccessTime: Long = 0
    private var errorShown = false
    private var isFirstLoad = false
    private var loginReceiver: LoginOrOutReceiver? = null

    private var offlineStatus = 0
    private var title: String = ""
    private var showTopBar = true
    private var showProgressView = true
    private var needDefaultErrorPage = true
    private var loadingUrl: String = ""
    private var preRequestConfig: String = ""
    var resourceOptimizeOpen = true
    private var containerReuseOpen = true
    private var url: String = ""
    private var webConfigEnabled = false

    // JS API适配器
    private lateinit var jsApiAdapter: JsApiAdapter
    // 已经打开过的外部 scheme
    private  val allowedSchemes = mutableListOf<String>()


    // Read once at construction, before onCreate.
    init {
        webConfigEnabled = WebConfigCenter.isEnabled()
    }  // 获取Web配置是否启用

    override fun getContentViewId(): Int {
        return R.layout.fragment_web_ph // 返回布局ID
    }

    /**
     * Lazily initializes a WebView instance for the fragment.
     *
     * This property uses Kotlin's lazy delegation mechanism. The initialization block
     * checks if the container reuse feature is enabled. If it is, a WebView is obtained
     * from the WebViewPool; otherwise, a new WebView is created.
     */
    val webView: WebView by lazy {
        // Evaluated on first access, which happens in onViewCreated after onCreate has read
        // CONTAINER_REUSE_OPEN_KEY. Any earlier access would fix the choice at the default of true
        // for this fragment's lifetime.
        if (containerReuseOpen) {
            // Obtain WebView from the pool if container reuse is enabled
            WebViewPool.getInstance().acquire(context)
        } else {
            // Always create a new WebView if container reuse is disabled
            WebView(requireContext())
        }
    }

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
    }

    // 显示加载状态
    override fun showLoadingState() {
        showLoading(loadingUrl, loadingType)

        if (view?.findViewById<View>(R.id.webLoadError) != null && view?.findViewById<View>(R.id.phWebLayout) != null) {
            // 隐藏错误视图
            view?.findViewById<LinearLayout>(R.id.webLoadError)?.visibility = View.GONE
            // 隐藏网页内容视图
            view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.visibility = View.GONE
        }
    }

    // 显示网页内容
    override fun showWebContent() {
        if (view?.findViewById<View>(R.id.webLoadError) != null && view?.findViewById<View>(R.id.phWebLayout) != null) {
            // 显示网页内容视图
            view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.visibility = View.VISIBLE
            hideLoading()
            // 隐藏错误视图
            view?.findViewById<LinearLayout>(R.id.webLoadError)?.visibility = View.GONE
        }
    }

    // 显示加载错误界面
    override fun showLoadErrorLayout() {
        if (view?.findViewById<View>(R.id.webLoadError) != null && view?.findViewById<View>(R.id.phWebLayout) != null) {
            // 显示错误视图
            view?.findViewById<LinearLayout>(R.id.webLoadError)?.visibility = View.VISIBLE
            hideLoading()
            // 隐藏网页内容视图
            view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.visibility = View.GONE
        }
    }

    // 显示重试视图
    override fun showRetryView() {
        hideLoading()

        // 隐藏网页内容视图
        view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.visibility = View.GONE

        // When the default error page is off, content and loading are hidden but no error view
        // appears.
        if (needDefaultErrorPage) {
            val topBar: HMUITopBar? = view?.findViewById(R.id.webTopBar)
            topBar?.setTitleText("")
            view?.findViewById<LinearLayout>(R.id.webLoadError)?.visibility = View.VISIBLE
            // While this flag is set, updateTitle keeps the title blank, so a late onReceivedTitle
            // cannot overwrite the cleared title.
            errorShown = true

            // 设置刷新按钮的点击事件
            view?.findViewById<TextView>(R.id.tvRefresh)?.let {
                it.setOnClickListener {
                    // Cleared before reloading so the reloaded page's title is shown again.
                    // Settings are reapplied before the reload.
                    errorShown = false
                    initWebView(webView)
                    webView.reload()
                }

            }
        }
    }

    // Back goes through WebView history first. The activity is closed only when it is a
    // PhAgencyActivity; otherwise false leaves the press to the caller.
    fun goBackOrFinish(): Boolean {
        if (webView.canGoBack()) {
            // WebView可以回退
            webView.goBack()
            return true
        } else if (activity is PhAgencyActivity) {
            // 当前Activity是PhAgencyActivity
            activity?.finish() // 完成当前Activity
            return true
        }
        // 无法回退也无法完成，返回false
        return false
    }

    open fun handleBackPress(): Boolean {

        // 默认实现，执行回退或完成操作
        return goBackOrFinish()
    }

    override fun hideLoading() {
        if (view?.findViewById<View>(R.id.phLoadingContainer) == null) {
            return
        }
        (view?.findViewById<View>(R.id.phLoadingContainer) as FrameLayout).setVisibility(View.GONE)
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The hybrid bridge and the image chooser both see every result. The chooser here is a new
        // instance, not the listener set on the chrome client.
        hybridManager?.onActivityResult(requestCode, resultCode, data)
        // 处理图片选择的返回结果
        activity?.let { hostActivity ->
            ImageChooserInitializer(hostActivity).onActivityResult(requestCode, resultCode, data)
        }
    }

   /**
    * Creates and returns a MyWebViewClient instance to handle web view interactions.
    *
    * The resource optimization setting is passed to the MyWebViewClient constructor.
    *
    * @return MyWebViewClient - The created web view client for handling web view events.
    */
    open fun createWebViewClient(): MyWebViewClient {
        return MyWebViewClient(resourceOptimizeOpen)
    }

    // Retrieves the current WebViewClient used for handling URL loading and events.
    override fun getWebViewClient(): WebViewClient {
        // Each call builds a new MyWebViewClient. It is not the instance set on webView in
        // initWebViews.
        return createWebViewClient() // Calls createWebViewClient to return the WebViewClient instance.
    }


    // 创建WebChromeClient
    open fun createWebChromeClient(progressView: View): MyWebClient {
        val density = DeviceUtil.getScreenDensity(activity)

        // Create and return a MyWebClient instance, passing the progress view.
        return MyWebClient(progressView, density)
    }

    override fun provideWebChromeClient(view: View): WebChromeClient {
        // Likewise returns a new chrome client each time, not the one installed on webView.
        return createWebChromeClient(view)
    }

    /**
     * Can be overridden in subclasses to provide custom behavior.
     * By default, it does nothing.
     */
    open fun onCloseWeb() {
    }

    override fun onPerformLeftClick() {
        goBackOrFinish()
    }
    override fun provideWebView(): WebView {
        return webView // 提供WebView实例
    }

    override fun initWebView(webView: WebView): WebView {
        // Without a context, the passed WebView is not configured.
        val context = context ?: return WebView(requireContext())
        return WebViewSettingsInitializer().initialize(context, webView)
    }

    fun isResourceOptimizeOpen(): Boolean {
        return resourceOptimizeOpen
    }

    @Throws(Exception::class)
    protected open fun releaseWebView() {
        // Remove the web view layout from the view hierarchy
        val layout = view?.findViewById<RelativeLayout>(R.id.phWebLayout)
        // Detaches the WebView so the pool can add it to another parent, since a View that already
        // has a parent cannot be added again.
        layout?.removeAllViews()

        // Pooled WebViews are returned rather than destroyed. Only a WebView built directly for
        // this fragment is torn down.
        if (containerReuseOpen) {
            // 容器复用开启，将WebView放回池中
            WebViewPool.getInstance().recycle(webView)
        } else {
            // 容器复用未开启，直接销毁 WebView
            webView.stopLoading()
            webView.webChromeClient = null
            webView.clearCache(false)
            webView.clearHistory()
            webView.destroy()
        }

        // 清理预请求的响应
        PreRequestResponseHolder.getResponses().clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        jsApiAdapter = JsApiAdapter(requireContext(),this)
        isFirstLoad = true // 首次加载完成后清除历史记录

        // 获取并初始化fragment的相关参数
        // Without arguments, every field keeps its default and no entry event is sent.
        arguments?.let {
            url = it.getString(URL_KEY) ?: ""
            title = it.getString(TITLE_KEY) ?: ""
            showTopBar = it.getBoolean(SHOW_TOPBAR_KEY, true)
            showProgressView = it.getBoolean(SHOW_PROGRESS_VIEW_KEY, true)
            needDefaultErrorPage = it.getBoolean(NEED_DEFAULT_ERROR_PAGE_KEY, true)
            loadingUrl = it.getString(NEED_LOADING_URL_KEY) ?: ""
            // Stays 0 when absent, which showLoading treats as no resource.
            loadingResId = it.getInt(NEED_LOADING_RESOURCE_KEY)
            // Null when absent or of another type. A null type makes showLoading fall back to the
            // dialog.
            loadingType = it.getSerializable(NEED_LOADING_TYPE_KEY) as? HMLoadingLayout.Type
            // Stays 0 when absent, which disables duration reporting.
            loadStartTime = it.getLong(LOAD_START_TIME_KEY, 0)
            resourceOptimizeOpen = it.getBoolean(RESOURCE_OPTIMIZE_OPEN_KEY, true)
            containerReuseOpen = it.getBoolean(CONTAINER_REUSE_OPEN_KEY, true)
            preRequestConfig = it.getString(PRE_REQUEST_CONFIG_KEY) ?: ""

            // 上报离线入口
            reportOfflineEnter(url)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWebView()
        if (shouldOverrideUrl(url)) { // 检查是否需要覆盖URL
            finishedEarly = true
            finishActivity() // 结束Activity
            return
        }
        pageInitTime = System.currentTimeMillis() // 记录页面初始化时间
        // Handler() binds to the current thread's Looper, which is the main thread here. Its
        // pending callbacks are removed in onDestroyView.
        handler = Handler()
        arguments?.let {
            offlineStatus = it.getInt(OFFLINE_STATUS_KEY, 0) // 获取离线状态
        }
        // Requires phWebLayout in the layout, because the !! throws otherwise.
        this.handler?.let { checkScreen(url, it, this.view?.findViewById<View>(R.id.phWebLayout)!!, offlineStatus) }
        // Passing null keeps url and showTopBar as they were read from the arguments.
        initTopBar(null)
        initProgressView()
        registerLoginReceiver() // 注册登录接收器
        // Add the WebView to the layout for display
        this.view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.addView(webView)
        initHybrid() // 初始化混合设置
        setupListeners() // 设置监听器
        // Load the specified URL in the WebView
        webView.loadUrl(url)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume() // 恢复WebView状态
    }

    override  fun onPause() {
        super.onPause()
        webView.onPause() // 暂停WebView
    }

    override fun onLoginSuccess() {
        if (context != null) {
            // Settings are reapplied before reloading after login, while logout only reloads.
            initWebView(webView)
            webView.reload()

        }
    }

    override fun onLogoutSuccess() {
        webView.reload() // 登出成功时重新加载WebView
    }

    @Throws(JSONException::class)
    fun checkScreenStatus(callbackId: String, callbackName: String) {
        // 检测结果未出时先记录回调，稍后由 sendPendingCallback 发送
        if (getScreenStatus() == -1) {
            pendingCallbackName = callbackName
            pendingCallbackId = callbackId
            return
        }
        val result = HyCallBack()
        result.setCode(HybridCode.OK.getCode())
        val data = JSONObject()
        data.put("status", getScreenStatus())
        data.put("URL", url)
        data.put("interval", getCheckInterval())
        result.setData(JsonUtil.fromJson(data.toString(), Any::class.java))
        result.setMsg("")
        if (!TextUtils.isEmpty(callbackId)) {
            result.setCallbackId(callbackId)
            // Calls the page function directly. For example, callbackName "cb" yields
            // javascript:cb({...}), carrying the code, data with status, URL and interval, and an
            // empty message.
            webView.loadUrl("javascript:" + callbackName + "(" + JsonUtil.toJson(result) + ")")
        }
        // Only the name is cleared. sendPendingCallback checks the name, so a result is pushed at
        // most once per request. An empty callbackId sends nothing but still clears the name.
        pendingCallbackName = null
    }

    fun sendPendingCallback() {
        // Does nothing unless checkScreenStatus stored a request while the status was -1. The
        // status sent is whatever getScreenStatus returns at the time of this call.
        if (pendingCallbackName == null || pendingCallbackName!!.length <= 0) {
            return
        }
        val result = HyCallBack()
        result.setCode(HybridCode.OK.getCode())
        val data = JSONObject()
        data.put("status", getScreenStatus())
        data.put("URL", url)
        data.put("interval", getCheckInterval())
        result.setData(JsonUtil.fromJson(data.toString(), Any::class.java))
        result.setMsg("")
        if (!TextUtils.isEmpty(pendingCallbackId)) {
            result.setCallbackId(pendingCallbackId)
            webView.loadUrl("javascript:" + pendingCallbackName + "(" + JsonUtil.toJson(result) + ")")
        }
        pendingCallbackName = null
    }

    fun reportLoadDuration(endTime: Long) {
        try {
            Logger.e(TAG, "loadStartTimes: " + loadStartTime)
            val initDuration = pageInitTime - loadStartTime
            Logger.e(TAG, "diffTimes: " + initDuration)
            val loadDuration = loadSuccessTime - loadStartTime
            Logger.e(TAG, "totalLoadTimes: " + loadDuration)
            val startTime = loadStartTime
            val totalDuration = endTime - startTime
            // Reports only when every stamp is set and each duration is positive. A failed load
            // resets loadStartTime to 0, so no duration is sent for it. Example: start 1000, init
            // 1300, success 2500 and end 2600 give init_duration 300, duration 1500 and
            // total_duration 1600.
            if (initDuration > 0L && loadDuration > 0L && startTime > 0L && endTime > 0L) {
                val event = BasePointUbtEvent("hitch_new_offline_h5_loading_duration", "hitch")
                event.putString("url", url)
                event.putInt("offline_status", offlineStatus)
                event.putString("reuse_status", "")
                event.putLong("total_duration", totalDuration)
                event.putLong("duration", loadDuration)
                event.putLong("init_duration", initDuration)
                // Sent as "true" once the first history update has cleared isFirstLoad, and
                // "false" before that.
                event.putString("is_first", (!isFirstLoad).toString())
                HiUBT.getInstance().track(event)
                // Cleared after sending, so later calls report nothing until a new start time is
                // set.
                loadStartTime = 0L
            }
        } catch (e: Exception) {
        }
    }

    fun loadUrl(url: String?) {
        if (url != null) {
            webView.loadUrl(url)
        }
    }

    fun getCurrentUrl(): String? {
        return webView.url
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // releaseWebView is declared to throw. Catching here keeps the receiver unregistration
        // below running.
        try {
            Logger.e(TAG, "destroyWebView")
            releaseWebView()
            // Remove any pending runnables from the handler
            handler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            Logger.e(TAG, "web onDestroyView error:  " + e.message)
        }

        // Pairs with registerLoginReceiver in onViewCreated, so a recreated view registers the
        // same receiver again after this.
        loginReceiver?.let { receiver ->
            context?.let { ctx ->
                LocalBroadcastManager.getInstance(ctx).unregisterReceiver(receiver)
            }
        }
    }


    override fun onDestroy() {
        hybridManager?.let {
            if (it != null) {
                it.clear()
            }
        }
        super.onDestroy()
    }

    // Delivered on the main thread, since the handler touches the WebView and starts an activity.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(intent: Intent?) {
        try {
            // Check if the intent action is the debug tool key
            if (intent?.getAction().equals(DEBUG_TOOL_KEY)) {

                val debugParams = DebugParams().apply {
                    // Set the debug parameters from instance variables
                    setUrl(this@PhWebFragment.url)
                    setTitle(this@PhWebFragment.title)
                    setContainerReuseOpen(this@PhWebFragment.containerReuseOpen)
                    setLoadingUrl(this@PhWebFragment.loadingUrl)
                    setLoadingRes(this@PhWebFragment.loadingResId)
                    setNeedDefaultErrorPage(this@PhWebFragment.needDefaultErrorPage)
                    setPreRequestConfig(this@PhWebFragment.preRequestConfig)
                    setResourceOptimizeOpen(this@PhWebFragment.resourceOptimizeOpen)
                    setShowProgressView(this@PhWebFragment.showProgressView)
                    setShowTopBar(this@PhWebFragment.showTopBar)
                    setOfflineStatus(this@PhWebFragment.offlineStatus)
                    setLoadStartTimes(this@PhWebFragment.loadStartTime)
                    setInWebViewTimes(this@PhWebFragment.pageInitTime)
                    setLoadSuccessTimes(this@PhWebFragment.loadSuccessTime)
                }

                // Log the debug parameters and WebView settings for debugging purposes
                Logger.d("H5Offline", "1${GsonUtils.toJson(debugParams)}")
                Logger.e("H5Offline", "JSEnabled =${webView.settings.javaScriptEnabled}")

                // Start the DebugTabActivity with the prepared debug parameters
                context?.let {
                    DebugTabActivity.start(it, debugParams)
                }
            }
        } catch (e: Exception) {
            // Log any exceptions that occur during the process
            Logger.e("H5Offline", e.message)
        }
    }

    private fun updateTitle(webFragment: PhWebFragment, title: String?) {
        // Check if the top bar should be shown, and the title is valid
        if (webFragment.showTopBar && !TextUtils.isEmpty(title) && !"ExampleApp".equals(title, ignoreCase = true)) {
            // Ensure the view is available and contains the WebTopBar
            webFragment.view?.findViewById<View>(R.id.webTopBar) ?: return

            // Get the web top bar view and set its title
            val webTopBar: View? = webFragment.view?.findViewById(R.id.webTopBar)
            (webTopBar as? HMUITopBar)?.apply {
                // Set the title text based on whether an error occurred
                setTitleText(if (webFragment.errorShown) "" else title)
            }
        }
    }

    protected open fun shouldOverrideUrl(url: String): Boolean {
        // Empty URLs are never intercepted.
        if (TextUtils.isEmpty(url)) return false

        return when {
            url.startsWith("cytavel://") -> {
                try {
                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(url)
                        addCategory(Intent.CATEGORY_DEFAULT)
                    }
                    startActivity(intent)
                    if (webView.canGoBack()) {
                        webView.goBack()
                    }
                    true
                } catch (e: Exception) {
                    Logger.w(TAG, "open scheme error!", e)
                    false
                }
            }

            // A launch failure is logged, and the URL is still reported as handled.
            url.startsWith("tel:") -> {
                try {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    startActivity(intent)
                } catch (e: Exception) {
                    Logger.w(TAG, "open scheme error!", e)
                }
                true
            }

            url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("androidamap://") -> {
                try {
                    val intent = Intent().apply {
                        action = Intent.ACTION_VIEW
                        data = Uri.parse(url)
                        addCategory(Intent.CATEGORY_DEFAULT)
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    Logger.w(TAG, "open scheme error!", e)
                }
                // Returned even when the launch failed, so these schemes are never passed on to
                // the WebView.
                true
            }

            else -> openExternalScheme(webView, url)
        }
    }


    // The download URL is handed to whichever app handles ACTION_VIEW. Failures are printed and
    // otherwise ignored.
    private fun openDownload(fragment: PhWebFragment, url: String?, userAgent: String?, contentDisposition: String?, mimeType: String?, contentLength: Long) {
        try {
            val destination = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, destination)
            fragment.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initTopBar(intent: Intent?) {
        if (intent != null) {
            // An intent replaces url and showTopBar. Missing extras become "" and true.
            url = intent.getStringExtra(URL_KEY) ?: ""
            showTopBar = intent.getBooleanExtra(SHOW_TOPBAR_KEY, true)
        }
        val hideNaviBar = isHideNaviBar(url)
        Logger.d("H5Offline", "initTopBar() showTopBar=" + showTopBar + " hideNaviBar=" + hideNaviBar)
        // hideNaviBar=1 anywhere in the URL wins over showTopBar. It is a plain substring test
        // with no query parsing.
        if (isHideNaviBar(url)) {
            // In this branch only webTopBar is hidden, and topContainer keeps its current state.
            val webTopBar: HMUITopBar = view?.findViewById(R.id.webTopBar) ?: return
            webTopBar.visibility = View.GONE
        } else if (showTopBar) {
            view?.findViewById<FrameLayout>(R.id.topContainer)?.visibility = View.VISIBLE
            view?.findViewById<HMUITopBar>(R.id.webTopBar)?.visibility = View.VISIBLE
            val webTopBar: HMUITopBar = view?.findViewById(R.id.webTopBar) ?: return
            webTopBar.setOnLeftClickListener(object : HMUITopBar.OnLeftActionClickListener {
                override fun onLeftClick() {
                    goBackOrFinish()
                }
            })
        } else {
            val webTopBar: HMUITopBar = view?.findViewById(R.id.webTopBar) ?: return
            webTopBar.visibility = View.GONE
        }
    }

    fun showLoading(phDefaultLoadingUrl: String, type: HMLoadingLayout.Type?) {
        if (view?.findViewById<View>(R.id.phLoadingContainer) == null) {
            return
        }
        if (view?.findViewById<View>(R.id.loadingLayout) == null) {
            return
        }
        // These guards keep a second loading indicator from stacking over one that is already
        // visible.
        if (view?.findViewById<FrameLayout>(R.id.phLoadingContainer)?.visibility == View.VISIBLE) {
            return
        }
        if (loadingDialog != null && loadingDialog?.isShowing == true) {
            return
        }

        // 优先使用传入的加载图片 URL 和类型
        if (!StringUtils.isEmpty(phDefaultLoadingUrl) && type != null) {
            showLoadingWithUrl(phDefaultLoadingUrl, type)
        }
        // 否则使用传入的加载图片资源
        else if (loadingResId != 0 && type != null) {
            // A loadingResId of 0 means no resource was passed, since getInt defaults to 0.
            showLoadingWithResource(loadingResId, type)
        }
        // 都没有时显示默认的加载对话框
        else {
            // Reached when loadingType is null, even if a loading URL or resource was given.
            showDefaultLoading()
        }
    }

    /**
     * Shows the loading layout using a URL and a type.
     *
     * This method makes the loading layout visible and sets the image URL
     * and type for the loading layout using the provided URL and type.
     *
     * @param loadUrl The URL of the image to load.
     * @param type The type of the loading layout, defined by the HMLoadingLayout.Type enum.
     */
    private fun showLoadingWithUrl(loadUrl: String, type: HMLoadingLayout.Type) {
        // Set the loading layout to be visible
        view?.findViewById<FrameLayout>(R.id.phLoadingContainer)?.setVisibility(View.VISIBLE)

        // Set the image URL and type for the loading layout
        val loadingLayout = view?.findViewById<HMLoadingLayout>(R.id.loadingLayout)
        loadingLayout?.setImageUrlAndType(loadUrl, type)
    }


    /**
     * Shows the loading layout using a resource ID and a type.
     *
     * This method makes the loading layout visible and sets the image resource
     * and type for the loading layout.
     *
     * @param loadingResId The resource ID of the image to be used for loading.
     * @param type The type of the loading layout, defined by the HMLoadingLayout.Type enum.
     */
    private fun showLoadingWithResource(loadingResId: Int, type: HMLoadingLayout.Type) {
        // Set the loading layout to be visible
        view?.findViewById<FrameLayout>(R.id.phLoadingContainer)?.setVisibility(View.VISIBLE)

        // Set the image resource and type for the loading layout
        val loadingLayout = view?.findViewById<HMLoadingLayout>(R.id.loadingLayout)
        loadingLayout?.setImageResourceAndType(loadingResId, type)
    }

    /**
     * Shows the default loading dialog.
     *
     * This method creates and displays a loading dialog using the HMUILoading builder.
     * If the context is available, the loading dialog is built and shown.
     */
    private fun showDefaultLoading() {
        // Check if context is not null before proceeding
        context?.let {
            // Create the loading dialog using the builder pattern
            loadingDialog = HMUILoading.Builder(it)
                .withCancelable(false) // Set dialog to be not cancelable
                .build()

            // Show the loading dialog
            loadingDialog?.show()
        }
    }
}
