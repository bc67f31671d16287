/*
 * Initializes the mPaaS container (MP core plus its Mriver component) at most once at a time per
 * instance, then opens hybrid content as a Mriver tiny app, an MPNebula offline app, a plain H5
 * URL, or an H5 page built as a view inside a given activity. Any start or open call made before
 * initialization has succeeded is parked in the last* fields, shows a loading dialog and starts
 * initialization if none is running. The Mriver and UC callbacks built in initTask report the
 * outcome to finishInit and to the registered IBifrostInitCallback list, and finishInit then
 * replays the parked request. The hasInit and successInit flags gate every entry point, and the
 * start/open methods and finishInit are synchronized on this instance.
 */
package com.cytavel.bifrost.bifrostmanager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.cytavel.executor.DispatcherExecutor
import com.alibaba.ariver.kernel.common.RVProxy
import com.alipay.mobile.base.config.ConfigService
import com.alipay.mobile.framework.LauncherApplicationAgent
import com.alipay.mobile.h5container.api.H5Bundle
import com.alipay.mobile.h5container.api.H5Flag
import com.alipay.mobile.h5container.api.H5Plugin
import com.alipay.mobile.h5container.service.H5Service
import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider
import com.alipay.mobile.nebula.provider.H5UaProvider
import com.alipay.mobile.nebula.provider.MPH5ErrorPageView
import com.alipay.mobile.nebula.util.H5Utils
import com.alipay.mobile.nebulacore.web.MPH5OpenFileChooserProvider
import com.blankj.utilcode.util.ThreadUtils
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost
import com.carkey.hybrid.mananger.ActivityResultManager
import com.carkey.hybrid.mananger.BifrostStartupManager
import com.cytavel.bifrost.BiFrostPluginIntercept
import com.cytavel.bifrost.BifrostBridgeExtension
import com.cytavel.bifrost.CytaVelTinyMenuPopupWindow
import com.cytavel.bifrost.delegate.BifrostWebViewDelegate
import com.cytavel.bifrost.embedview.CytavelEmbedProxy
import com.cytavel.bifrost.manager.BifrostBridgeManager
import com.cytavel.bifrost.manager.BifrostOfflineInterceptManager
import com.cytavel.bifrost.manager.BifrostOnlineInterceptManager
import com.cytavel.bifrost.manager.BifrostPreloadManager
import com.cytavel.bifrost.manager.BifrostSyncManager
import com.cytavel.bifrost.provider.BifrostChooseFileProvider
import com.cytavel.bifrost.provider.BifrostH5ViewProvider
import com.cytavel.bifrost.provider.BifrostMPH5ErrorPageProvider
import com.cytavel.bifrost.provider.BifrostUaProvider
import com.cytavel.bifrost.services.ActivityResultCallback
import com.cytavel.bifrost.services.IBifrostInitCallback
import com.cytavel.bifrost.services.IBifrostWebViewDelegate
import com.cytavel.bifrost.utils.BifrostSPUtils
import com.cytavel.bifrost.utils.BifrostTinyAppUtils
import com.cytavel.bifrost.utils.BifrostUbtUtils
import com.cytavel.bifrost.utils.TinyAppUtils
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.startup.TaskDispatcher
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.ui.widget.HMUIToast
import com.mpaas.core.MP
import com.mpaas.core.MPInitParam
import com.mpaas.mas.adapter.api.MPDiagnose
import com.mpaas.mas.adapter.api.MPLogger
import com.mpaas.mriver.api.engine.MriverEngine
import com.mpaas.mriver.api.init.MriverInitParam
import com.mpaas.mriver.api.integration.Mriver
import com.mpaas.mriver.api.resource.MriverResource
import com.mpaas.mriver.integration.embed.RVEmbedProxy
import com.mpaas.mriver.integration.view.menu.MRTinyMenuProxy
import com.mpaas.nebula.adapter.api.MPNebula
import com.mpaas.nebula.adapter.api.MPTinyHelper
import com.mpaas.nebula.adapter.api.MPUcCore
import com.mpaas.tinyappcommonres.TinyAppCenterPresetProvider
import com.uc.webview.export.extension.UCSettings
import java.util.UUID

/**
 * 已经废弃，后续会删除，请使用BifrostManagerV2
 */
@Deprecated("已经废弃，后续会删除，请使用BifrostManagerV2")
class BifrostManagerV1 : IBifrostManager {

    private val LOG_TAG = "BifrostManagerV1"

    /**
     * Set true before initTask runs so that repeated initMPaaS calls return early; finishInit
     * overwrites it with the outcome, so a failure allows the next start call to initialize again.
     */
    var hasInit = false
    /**
     * Only finishInit(true), reached from the UC init success callback, sets this; while false
     * every start/open request is parked instead of run.
     */
    var successInit = false
    /**
     * Each entry receives (success, message) from every Mriver or UC init outcome; entries are
     * never removed, and one added later does not hear about an outcome that already happened.
     */
    private val finishInitCallbacks = mutableListOf<IBifrostInitCallback>()
    private var cachedUbtSSid: String? = null
    private var loadingDialog: HMUILoadingDialog? = null
    private var loadingContext: Activity? = null
    /**
     * Single pending-request slot: a second start call before init succeeds overwrites the first,
     * so only the latest request is replayed.
     */
    private var lastAppId: String? = null
    private var lastUrl: String? = null
    private var lastParams: Bundle? = null
    private lateinit var context: Context
    /**
     * Result routing for a parked start request, handed back to startHelloH5Url/startHelloH5App
     * when finishInit replays it.
     */
    var lastCallback: ActivityResultCallback? = null
    var lastRequestCode: Int? = null
    /**
     * Reset to zero by finishInit(true) and increased only by retryInit.
     */
    private var retryCount = 0
    /**
     * Host activity for a parked openH5Async; finishInit dereferences it with !! whenever a
     * page-ready listener is pending.
     */
    private var lastActivity: Activity? = null
    private var lastH5PageReadyListener: ((IBifrostWebViewDelegate) -> Unit)? = null
    private var lastH5PageErrorListener: ((error: Exception) -> Unit)? = null

    override fun initMPaaS(app: Application) {
        // The single-argument form always takes the asynchronous path.
        initMPaaS(app, false)
    }

    override fun initMPaaS(app: Application, needSync: Boolean) {
        Logger.debug("bifrost", "initMPaaS by BifrostManagerV1")
        // The context is stored even when initialization has already begun, because the failure
        // toast in finishInit uses it.
        context = app
        Logger.debug(LOG_TAG, "has init $hasInit + mpinit ${MP.hasInit()}")
        // Any later call returns here, including one with needSync true, until a failed init
        // resets hasInit.
        if (hasInit) {
            return
        }
        hasInit = true
        if (needSync) {
            initTask(app)
        } else {
            // From the main thread the work moves to DispatcherExecutor; a caller already on a
            // background thread runs it in place.
            if (ThreadUtils.isMainThread()) {
                DispatcherExecutor.getExecutor().submit {
                    initTask(app)
                }
            } else {
                initTask(app)
            }
        }
    }

    override fun isBifrostUrl(context: Context, url: String): Boolean {
        // Defaults: request code 0, no result callback, and a fresh empty Bundle.
        return isBifrostUrl(context, url, 0, null, Bundle())
    }

    /**
     * Chooses one of three routes (a /bifrost link, the offline interceptor, or the online
     * interceptor or a fixed host) and returns true only when one of them took the URL.
     */
    override fun isBifrostUrl(
        context: Context,
        url: String,
        requestCode: Int?,
        callback: ActivityResultCallback?,
        params: Bundle?
    ): Boolean {
        if (TextUtils.isEmpty(url)) {
            return false
        }
        try {
            val uri = Uri.parse(url)
            if (uri.path == "/bifrost") {
                // When params is non-null this is the caller's own bundle, so the copied keys land
                // in it.
                val newOptions = params ?: Bundle()
                // A missing appId becomes an empty string and is still passed to startHelloH5App.
                var appId = uri.getQueryParameter("appId") ?: ""
                var query = ""
                val queryParameterNames = uri.queryParameterNames
                queryParameterNames?.forEach {
                    when (it) {
                        "appId", "page", "url", "mrEnableKeepAlive" -> {
                            newOptions.putString(it, uri.getQueryParameter(it))
                        }
                        else -> {
                            // Each other parameter is re-encoded and joined with "&" after the
                            // first, so k=1 and m=2 give "k=1&m=2".
                            query = "$query${if (!TextUtils.isEmpty(query)) "&" else ""}$it=${Uri.encode(uri.getQueryParameter(it))}"
                        }
                    }
                }
                if (!TextUtils.isEmpty(query)) {
                    newOptions.putString("query", query)
                }
                startHelloH5App(context, appId, newOptions, requestCode, callback)
            } else if (BifrostOfflineInterceptManager.interceptUrl(context, url, requestCode, callback, params)) {
                //路由已处理
            } else {
                val newOptions = params ?: Bundle()
                // Plain URLs open as H5 pages only when the online interceptor accepts them or
                // their host equals the fixed host in this check; anything else is reported as not
                // handled.
                if (BifrostOnlineInterceptManager.interceptUrl(context, url) || uri.host == "h2.example") {
                    startHelloH5Url(context, url, newOptions, requestCode, callback)
                } else {
                    return false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    @Synchronized
    override fun startHelloH5App(
        context: Context,
        appId: String?,
        params: Bundle?,
        requestCode: Int?,
        callback: ActivityResultCallback?
    ) {
        // Stored for finishInit, which reuses it for replaying the request and for the failure
        // toast.
        this.context = context
        if (!successInit) {
            showLoading(context = context)
            // lastUrl is cleared so that finishInit picks the appId branch, although a page-ready
            // listener still pending from openH5Async takes precedence over both.
            this.lastAppId = appId
            this.lastUrl = null
            this.lastParams = params
            this.lastCallback = callback
            this.lastRequestCode = requestCode
            // When initialization is already running, the call only waits for finishInit to replay
            // it.
            if (!hasInit) {
                initMPaaS(TaskDispatcher.getApplication())
            }
        } else {
            if (TinyAppUtils.isTinyApp(appId)) { //判断是否为小程序
                val newOptions = params ?: Bundle()
                // Null when the caller passed a non-Activity context; it is handed to
                // Mriver.startApp unchanged.
                val hostActivity = context as? Activity
                // An existing query "a=1" becomes "a=1&startTinyApp=true"; without one the query
                // is just "startTinyApp=true".
                if (newOptions.containsKey("query")) {
                    newOptions.putString("query", (newOptions["query"] as String) + "&startTinyApp=true")
                } else {
                    newOptions.putString("query", "startTinyApp=${Uri.encode("true")}")
                }
                BifrostUbtUtils.startH5AppUbt(appId, params)
                Mriver.startApp(
                    hostActivity,
                    appId,
                    newOptions
                )
            } else {
                // Non-tiny apps get result routing, tracking and container flags first; with a
                // null params bundle the flags have nowhere to go and MPNebula receives null.
                preprocessStartParams(appId, null, params, requestCode, callback)
                MPNebula.startApp(appId, params)
            }
        }
    }


    @Synchronized
    override fun startHelloH5Url(
        context: Context,
        url: String?,
        params: Bundle?,
        requestCode: Int?,
        callback: ActivityResultCallback?
    ) {
        this.context = context
        if (!successInit) {
            showLoading(context)
            lastAppId = null
            lastUrl = url
            lastParams = params
            lastCallback = callback
            lastRequestCode = requestCode
            if (!hasInit) {
                initMPaaS(TaskDispatcher.getApplication())
            }
        } else {
            // Writes the container flags into params, which is the same bundle as newOptions when
            // params is non-null.
            preprocessStartParams(null, url, params, requestCode, callback)
            val newOptions = params ?: Bundle()
            // sp is set only on request, while pd is forced to NO for every URL start.
            if (newOptions.getBoolean("showProgressView", false)) {
                newOptions.putString("sp", "YES")
            }
            newOptions.putString("pd", "NO")
            MPNebula.startUrl(url, newOptions)
        }
    }

    override fun addInitCallback(func: IBifrostInitCallback) {
        finishInitCallbacks.add(func)
    }

    override fun bindMPLogger(isRelease: Boolean, bindId: String, context: Context) {
        // Only bindId is used; isRelease and context are ignored.
        bindUser(bindId)
    }

    override fun hasInit(): Boolean {
        return hasInit
    }

    override fun takeInitStatus(): Boolean {
        return successInit
    }

    override fun takeLastActivity(): Activity? {
        return lastActivity
    }

    private fun bindUser(userId: String) {
        val context = TaskDispatcher.getApplication()
        val sharedPreferences: SharedPreferences = BifrostSPUtils.getSP(context)
        // When the white-user switch in BifrostSPUtils preferences is on, the stored white-user id
        // replaces the real id, falling back to the literal default in the code.
        val openWhiteUser = sharedPreferences.getBoolean("mpaas_white_user_switch", false)
        var bindUserId: String = userId
        if (openWhiteUser) {
            bindUserId = sharedPreferences.getString("mpaas_white_user", "666666") ?: "666666"
        }
        MPLogger.setUserId(bindUserId)
        //进行mpaas日志绑定用户操作，绑定userId
        MPLogger.reportUserLogin(bindUserId)
    }

    @Synchronized
    override fun openH5Async(
        activity: Activity,
        url: String?,
        appId: String?,
        params: Bundle?,
        h5PageReadyListener: ((IBifrostWebViewDelegate) -> Unit)?,
        h5PageErrorListener: ((error: Exception) -> Unit)?
    ) {
        Logger.debug(LOG_TAG, "openH5Async successInit: $successInit hasInit: $hasInit")
        // Stored on both branches; the success branch clears it again once the page request has
        // been issued.
        this.lastActivity = activity
        if (!successInit) { // 未初始化成功
            Logger.debug(LOG_TAG, "openH5Async in if successInit: $successInit hasInit: $hasInit")
            // Only the page listeners and the URL/appId slot are parked here; lastCallback and
            // lastRequestCode keep whatever an earlier start call left.
            this.lastAppId = appId
            this.lastUrl = url
            this.lastParams = params
            this.lastH5PageReadyListener = h5PageReadyListener
            this.lastH5PageErrorListener = h5PageErrorListener
            if (!hasInit) {
                initMPaaS(TaskDispatcher.getApplication())
            }
        } else {
            // 已经初始化成功
            Logger.debug(LOG_TAG, "openH5Async get View")
            // A failed service lookup or cast throws here and is passed to the error listener.
            try {
                (LauncherApplicationAgent.getInstance().microApplicationContext.findServiceByInterface(H5Service::class.java.name) as H5Service).createPageAsync(
                    activity,
                    H5Bundle().apply {
                        // The page bundle carries appId only when non-empty, the url (possibly
                        // null) and the marker that this page is embedded as a view.
                        val newOptions = params ?: Bundle()
                        if (!appId.isNullOrEmpty()) newOptions.putString("appId", appId)
                        newOptions.putString("url", url)
                        newOptions.putString("bifrost_is_h5_View", "YES")
                        this.params = newOptions
                    }) { h5Page ->
                    val hybridActivityHost = HybridActivityHost(activity)
                    val hybridControl = HybridControl(
                        activity,
                        hybridActivityHost,
                        h5Page.webView, h5Page
                    )
                    h5Page.webView.addJavascriptInterface(hybridControl, "AppFunctions")
                    BifrostWebViewDelegate(h5Page).registerJSBridge(activity)
                    h5PageReadyListener?.invoke(BifrostWebViewDelegate(h5Page))
                }
            } catch (e: Exception) {
                h5PageErrorListener?.invoke(e)
            }
            // Cleared right after the request is issued, so a later finishInit(true) does not
            // replay this view request.
            this.lastH5PageReadyListener = null
            this.lastH5PageErrorListener = null
            this.lastActivity = null
        }
    }

    /**
     * 预处理启动链接之前的参数
     */
    private fun preprocessStartParams(
        appId: String?,
        url: String?,
        options: Bundle?,
        requestCode: Int?,
        callback: ActivityResultCallback?
    ) {
        // Runs before every MPNebula start so that the activity result for requestCode can be
        // routed back to callback.
        BifrostStartupManager.setH5ContainerStart()
        ActivityResultManager.setRequestCodeAndCallback(requestCode, callback, options)
        // A non-empty appId is tracked as an app start, and anything else is tracked as a URL
        // start.
        if (!appId.isNullOrEmpty()) {
            BifrostUbtUtils.startH5AppUbt(appId, options)
        } else {
            BifrostUbtUtils.startH5UrlUbt(url)
        }
        options?.putString("backBehavior", "back") //反转js返回方法
        options?.putString("showOptionMenu", "NO") //禁用右上角三个小点
        options?.putString(H5Plugin.CommonEvents.HIDE_CLOSE_BUTTON, "YES") //隐藏x按钮
    }

    /**
     * 注册Activity生命周期
     *
     */
    private fun registerActivityCallBack(application: Application) {
        // Each lifecycle callback is an empty body.
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * 初始化浏览器注册
     *
     */
    private fun initUc() {
        Logger.debug(LOG_TAG, "H5Flag.ucReady ${H5Flag.ucReady}")
        // When UC is already marked ready, init is finished at once as a success; otherwise the
        // asynchronous MPUcCore result decides it.
        if (!H5Flag.ucReady) {
            //初始化UC，异步
            MPUcCore.initUc { success ->
                if (success) {
                    Logger.debug(LOG_TAG, "MPUcCore.initUc success")
                } else {
                    Logger.debug(LOG_TAG, "MPUcCore.initUc failed")
                }
                finishInit(success)
            }
        } else {
            finishInit(true)
        }
    }


    private fun downloadUcCore() {
        val mpUcDownloadParams = Bundle().apply {
            putString(
                "url",
                "http://storage.example/flutter_storage/libWebViewCore_3.21.0.174.200825145737_7z_uc.so?Expires=1946186060&OSSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE"
            )
            putString("coreVersion", "3.21.0.174.200825145737")
            putString(
                "classifier",
                "libWebViewCore_3.21.0.174.200825145737_7z_uc.so"
            )
        }
        Logger.debug(LOG_TAG, "start download")
    }

    private fun prepareUcCore() {}


    /**
     * 统一调用结束mriver初始化后的回调 包括init和ucInit
     *
     */
    @Synchronized
    private fun finishInit(result: Boolean) {
        hasInit = result
        successInit = result
        if (!result) {
            closeLoading()
            lastH5PageErrorListener?.invoke(Exception("小程序初始化失败"))
            lastH5PageReadyListener = null
            lastH5PageErrorListener = null
            lastActivity = null
            // Posted to the main looper because this runs on whichever thread the init callback
            // used.
            Handler(Looper.getMainLooper()).post { HMUIToast.toast(context, "小程序初始化失败，请重试") }
        } else {
            retryCount = 0
            closeLoading()
            // Replay order: a parked view request first, then a parked URL, then a parked appId;
            // successInit is already true, so each call takes its direct branch, and the
            // synchronized methods can re-enter because the monitor is already held.
            if (lastH5PageReadyListener != null) {
                openH5Async(
                    lastActivity!!,
                    lastUrl,
                    lastAppId,
                    lastParams,
                    lastH5PageReadyListener,
                    lastH5PageErrorListener
                )
            } else if (!lastUrl.isNullOrEmpty()) {
                startHelloH5Url(context, lastUrl, lastParams, lastRequestCode, lastCallback)
            } else if (!lastAppId.isNullOrEmpty()) {
                startHelloH5App(context, lastAppId, lastParams, lastRequestCode, lastCallback)
            }
        }
    }


    private fun initTask(application: Application) {
        // Order matters: both Mriver callbacks and the MP callback are attached and the Mriver
        // component is added before MP.init starts.
        val initParam = MPInitParam.obtain()

        val mriverInitParam = MriverInitParam.getDefault()

        mriverInitParam.setMriverInitCallback(object : MriverInitParam.MriverInitCallback {
            // A Mriver engine failure ends init as failed, uploads the MP logs and tells every
            // registered listener with the exception message, or "" when it has none.
            override fun onError(e: Exception) {
                finishInit(false)
                MPLogger.uploadAll()
                if (!finishInitCallbacks.isNullOrEmpty()) finishInitCallbacks.forEach {
                    it.initFinish(
                        false,
                        e.message ?: ""
                    )
                }
                BifrostUbtUtils.mpaasInitUbt("mriverInitCallback error", e.message)
            }

            // Success here only installs bridges and Mriver config; overall success is reported
            // later by the UC callback.
            override fun onInit() {
                try {
                    BifrostBridgeExtension.registerBridge()
                    mriverConfig()
                    // Outside release builds, Mriver resource verification is disabled.
                    if (!BifrostTinyAppUtils.isRelease()) {
                        MriverResource.disableVerify()
                    }
                    Logger.debug(LOG_TAG, "mriver init success")
                    BifrostBridgeManager.getInstance().init()
                } catch (e: Exception) {
                    e.printStackTrace()
                    finishInit(false)
                    Logger.e(LOG_TAG, "mriver init fail" + e.message)
                    if (!finishInitCallbacks.isNullOrEmpty()) finishInitCallbacks.forEach {
                        it.initFinish(
                            false,
                            e.message ?: ""
                        )
                    }
                }
            }

        })
        mriverInitParam.setUCInitCallback(object : MriverInitParam.UCInitCallback {
            override fun onError(e: Exception) {
                e.printStackTrace()
                Logger.e(LOG_TAG, "mriver uc init fail" + e.message)
                finishInit(false)
                if (!finishInitCallbacks.isNullOrEmpty()) finishInitCallbacks.forEach {
                    it.initFinish(
                        false,
                        e.message ?: ""
                    )
                }
                BifrostUbtUtils.mpaasInitUbt("ucInitCallback error", e.message)

            }

            override fun onInit() {
                // finishInit runs before the listeners are told, so a parked request is already
                // replaying when IBifrostInitCallback hears of success.
                finishInit(true)
                Logger.debug(LOG_TAG, "mriver uc init success")
                if (!finishInitCallbacks.isNullOrEmpty()) finishInitCallbacks.forEach {
                    it.initFinish(
                        true,
                        ""
                    )
                }
            }

        })

        // Runs when MP core finishes its own init, replacing several H5 providers with Bifrost
        // implementations before any page is shown.
        initParam.setCallback {
            //设置H5先用本地离线包
            H5Utils.setProvider(
                H5AppCenterPresetProvider::class.java.name,
                TinyAppCenterPresetProvider()
            )
            //设置ua，ua为自定义字段
            H5Utils.setProvider(
                H5UaProvider::class.java.name,
                BifrostUaProvider(application)
            )

            //自定义文件选择
            H5Utils.setProvider(
                MPH5OpenFileChooserProvider::class.java.name,
                BifrostChooseFileProvider()
            )
            //自定义网络请求错误页面
            H5Utils.setProvider(
                MPH5ErrorPageView::class.java.name,
                BifrostMPH5ErrorPageProvider()
            )

            // Pushed through ConfigService so that H5 pages use the system keyboard instead of the
            // custom one.
            val configMap: MutableMap<String, String> = HashMap()
            configMap["h5_useCustomKeyboard"] = "false"
            configMap["mp_h5_uc_number_input_use_system"] = "YES"
            val service = LauncherApplicationAgent.getInstance()
                .microApplicationContext
                .findServiceByInterface(ConfigService::class.java.name) as ConfigService
            service.saveConfigs(configMap)

            UCSettings.setGlobalBoolValue("ignore_descent_adjust", true)
            // 设置自定义的viewProvider
            MPNebula.setCustomViewProvider(BifrostH5ViewProvider())
            //设置全局插件拦截
            BiFrostPluginIntercept.registerPlugin()
            // Any environment name other than "pro" gets the virtual host and, in mriverConfig,
            // the debug console.
            if (EnvironmentManger.getInstance().getEnvironment() != "pro") {
                //非生产环境设置小程序虚拟域名
                MPTinyHelper.getInstance().setTinyAppVHost("h5app.example")
            }
            // Binds the MP logger user now and again on every later login state change.
            observeLoginServer(application)
            //aba test
            BifrostPreloadManager.preloadABTest(application)
            // Both sync hooks are set up here, inside the MP callback.
            BifrostSyncManager.register()
            MPDiagnose.initSyncChannel(application)
            Logger.debug(LOG_TAG, "MP init callback")
        }
        // Mriver starts as part of MP.init only because its parameters are added here first.
        initParam.addComponentInitParam(mriverInitParam)
        MP.init(application, initParam)
    }


    /**
     * 小程序内部配置
     */
    private fun mriverConfig() {
        Mriver.setConfig("enable_keep_alive", "YES")
        Mriver.setConfig("mriver_keep_alive_time", "1200000") //20분

        Mriver.setConfig("mriver_log_nebula", "YES")

        Mriver.setConfig(
            "mriver_check_activity_stack",
            "YES"
        )
        //设置h5离线包的缓存策略
        Mriver.setConfig(
            "h5_nbmngconfig",
            "{\"config\":{\"al\":\"3\",\"pr\":{\"4\":\"86400\",\"common\":\"864000\"},\"ur\":\"0\",\"fpr\":{\"common\":\"3888000\"}},\"switch\":\"yes\"}"
        )
        // Sets the extra user-agent text Mriver sends for tiny app pages.
        MriverEngine.setUserAgent("; AlipayClient; MiniProgram;")
        //设置小程序地图样式
        Mriver.setConfig("ta_map_use_custom_style", "1")

        //设置代理，自定义菜单弹窗
        Mriver.setProxy(
            MRTinyMenuProxy::class.java
        , MRTinyMenuProxy { context, iTinyMenuPopupWindowModel ->
            CytaVelTinyMenuPopupWindow(
                context,
                iTinyMenuPopupWindowModel
            )
        })

        // Embedded native views in tiny apps are created through CytavelEmbedProxy.
        RVProxy.set(RVEmbedProxy::class.java, CytavelEmbedProxy())
        //开启小程序搜索功能，手动填写位置
        Mriver.setConfig("miniapp_location_enable_search", "YES")

        //开启分享菜单项
        Mriver.setConfig("mr_showShareMenuItem", "YES")

        if (EnvironmentManger.getInstance().getEnvironment() != "pro") {
            // Outside "pro", the Mriver debug console and every debug menu item are turned on.
            MriverEngine.enableDebugConsole()
            Mriver.setConfig("mriver_show_debug_menu_all", "YES")
        }

        Mriver.setConfig("mriver_openlocation_hidden_default", "0")

        Mriver.setConfig(
            "mr_map_adapter_config",
            "YES"
        )
        Mriver.setConfig("mr_tiny_video_type", "3")

    }

    /**
     * 观察登录态改变，切换用户
     */
    private fun observeLoginServer(context: Context) {
        //根据登录态设置用户
        val user = DBAccessor.getInstance().getUserDBAccessor()
        // A logged-in user is bound by user id; otherwise the persistent ssid is bound.
        val userId = user?.getUserId() ?: getUbtSSid(context)
        bindUser(userId)

        //监听登录态
        val accountService = HelloRouter.getService(IAccountService::class.java)
        accountService?.registerObserver(object : IAccountService.Observer {
            override fun onLoginCancel() {}
            override fun onLoginFailure() {}
            override fun onLoginSuccess() {
                val user = DBAccessor.getInstance().getUserDBAccessor()
                // A successful login without a user record binds an empty id.
                val userId = user?.getUserId() ?: ""
                bindUser(userId)
            }

            override fun onLogout() {
                // After logout, logs go back to the device ssid.
                bindUser(getUbtSSid(context))
            }
        })
    }

    /**
     * 获取ssid
     */
    private fun getUbtSSid(context: Context): String {
        // Memoized per instance, so SharedPreferences are read at most once after the first
        // lookup.
        cachedUbtSSid?.let { return it }
        var ssid = SPHandle.getInstance(context).getString("sp_app_ssid")
        if (TextUtils.isEmpty(ssid)) {
            // A random UUID without its four dashes leaves 32 hex characters, which are persisted
            // so the ssid survives restarts.
            ssid = UUID.randomUUID().toString().replace("-", "")
            SPHandle.getInstance(context).putString("sp_app_ssid", ssid)
        }
        cachedUbtSSid = ssid
        return ssid
    }

    /**
     * 显示loading
     */
    private fun showLoading(context: Context) {
        val activity = context as? Activity
        // A different activity (or a non-Activity context, which gives null) drops the cached
        // dialog so that a new one is built for the new window.
        if (activity !== loadingContext) {
            loadingDialog = null
        }
        loadingContext = activity
        Logger.debug(
            LOG_TAG,
            "showLoading context : $loadingContext context is activity :" + (loadingContext != null)
        )
        val isDestroyed = if (loadingContext != null) {
            // A null activity counts as destroyed, so no dialog is shown for a non-Activity
            // context.
            loadingContext!!.isFinishing || loadingContext!!.isDestroyed
        } else {
            true
        }
        if (loadingContext != null && !isDestroyed) {
            //创建或复用loading
            if (loadingDialog == null) {
                val loadingBuilder = HMUILoadingDialog.Builder(loadingContext!!)
                loadingBuilder.withTipWord("正在初始化…")
                loadingDialog = loadingBuilder.create()
                // Outside touches cannot dismiss the dialog, but the back key can.
                loadingDialog?.setCanceledOnTouchOutside(false)
                loadingDialog?.setCancelable(true)
            }
            try {
                // Showing is skipped when the dialog is already visible, and failures while
                // showing are swallowed.
                if (loadingDialog?.isShowing != true) {
                    loadingDialog?.show()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 关闭loading
     */
    private fun closeLoading() {
        loadingContext?.let {
            Logger.debug(LOG_TAG, "closeLoading context : $it context is activity :true")
            val isDestroyed = it.isFinishing || it.isDestroyed
            Logger.debug(LOG_TAG, "closeLoading isFinishing || isDestroyed : $isDestroyed")
            // loadingContext is cleared only when the activity is still alive; for a finishing or
            // destroyed activity nothing is dismissed and the reference stays.
            if (!it.isFinishing && !it.isDestroyed) {
                Logger.debug(LOG_TAG, "closeLoading loadingDialog?.isShowing == true " + (loadingDialog?.isShowing == true))
                try {
                    if (loadingDialog?.isShowing == true) {
                        loadingDialog?.dismiss()
                    }
                } catch (e: Exception) {
                }

                loadingContext = null
            }
        }
    }

    /**
     * 初始化失败，进行重试
     */
    private fun retryInit() {
        // From the fifth call on, every call shows the toast until finishInit(true) resets the
        // count.
        retryCount++
        if (retryCount >= 5) {
            HMUIToast.toast(context, "小程序重试多次初始化失败，请关闭App再打开")
        }
    }
}
