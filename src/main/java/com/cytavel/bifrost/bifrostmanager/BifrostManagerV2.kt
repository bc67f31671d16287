/*
 * Starts the mPaaS container with its Mriver component, then opens mini programs, H5 URLs and
 * embeddable H5 page views on top of it. A start request that arrives before init has succeeded is
 * parked in the last* fields, a loading dialog is shown on the caller's Activity, and initMPaaS is
 * triggered if it is not already running. When the UC init callback reports success, finishInit
 * replays the parked request through the same start method. hasInit means init has been started or
 * has succeeded, while successInit means it succeeded; a failure resets both, so the next start
 * request runs init again. isBifrostUrl routes a URL to a mini program, the offline interceptor or
 * the online interceptor, or declines it.
 */
package com.cytavel.bifrost.bifrostmanager

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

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
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.carkey.hybrid.control.HybridControl
import com.carkey.hybrid.host.HybridActivityHost
import com.carkey.hybrid.mananger.ActivityResultManager
import com.carkey.hybrid.mananger.BifrostStartupManager
import com.cytavel.atlas.environment.AppNewComponent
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
import com.cytavel.bifrost.provider.BifrostTinyAppRequestPoint
import com.cytavel.bifrost.provider.BifrostUaProvider
import com.cytavel.bifrost.provider.PageLifeCycleExtension
import com.cytavel.bifrost.services.ActivityResultCallback
import com.cytavel.bifrost.services.IBifrostInitCallback
import com.cytavel.bifrost.services.IBifrostWebViewDelegate
import com.cytavel.bifrost.titlebar.MRTitleView
import com.cytavel.bifrost.utils.BifrostSPUtils
import com.cytavel.bifrost.utils.BifrostTinyAppUtils
import com.cytavel.bifrost.utils.BifrostUbtUtils
import com.cytavel.bifrost.utils.TinyAppUtils
import com.cytavel.bifrost.webview.BrifrostBrowser
import com.cytavel.bundlelibrary.util.AppUtils
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.gateway.EnvironmentManger
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.startup.TaskDispatcher
import com.cytavel.ui.app.dialog.HMUILoadingDialog
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.utils.NetUtils
import com.mpaas.core.MP
import com.mpaas.core.MPInitParam
import com.mpaas.mas.adapter.api.MPDiagnose
import com.mpaas.mas.adapter.api.MPLogger
import com.mpaas.mriver.api.engine.MriverEngine
import com.mpaas.mriver.api.init.MriverInitParam
import com.mpaas.mriver.api.integration.Mriver
import com.mpaas.mriver.api.resource.MriverResource
import com.mpaas.mriver.base.view.title.TitleViewFactoryProxy
import com.mpaas.mriver.integration.embed.RVEmbedProxy
import com.mpaas.mriver.integration.view.menu.MRTinyMenuProxy
import com.mpaas.mriver.jsapi.request.interceptor.TinyAppRequestPoint
import com.mpaas.nebula.adapter.api.MPNebula
import com.mpaas.nebula.adapter.api.MPTinyHelper
import com.mpaas.nebula.adapter.api.MPUcCore
import com.mpaas.tinyappcommonres.TinyAppCenterPresetProvider
import com.uc.webview.export.extension.UCSettings

import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.UUID

class BifrostManagerV2 : IBifrostManager {
    /**
     * Set only by finishInit. While false, the start methods park their arguments instead of
     * launching anything.
     */
    var successInit = false

    private val LOG_TAG = "BifrostManagerV2"

    private lateinit var appContext: Context

    /**
     * Set to true in initMPaaS before the work begins, so repeated calls return early while init
     * is in flight. finishInit overwrites it with the outcome, so after a failure the next start
     * request runs init again.
     */
    var hasInit = false

    /**
     * Bound to the main looper. Toasts, dialog dismissal and the delayed Mriver.startApp are
     * posted here because finishInit runs from init callbacks that may come from the executor
     * thread.
     */
    var handler = Handler(Looper.getMainLooper())

    /**
     * Each callback is notified from the Mriver and UC init callbacks in initTask. The shown code
     * never removes entries, and callbacks added after init has finished are not called back.
     */
    private val finishInitCallbacks = mutableListOf<IBifrostInitCallback>()

    /**
     * Incremented by retryInit and reset to 0 by a successful finishInit.
     */
    private var retryCount = 0

    /**
     * Filled lazily by getUbtSSid and reused for the lifetime of this instance.
     */
    private lateinit var cachedUbtSSid: String

    /**
     * Together with lastUrl, selects the replay path in finishInit: a non-empty lastUrl wins,
     * otherwise a non-empty lastAppId starts a mini program.
     */
    private var lastAppId: String? = null

    private var lastUrl: String? = null

    /**
     * The parked start parameters. The same Bundle object is passed to the replayed start call, so
     * any keys it adds end up in the caller's bundle.
     */
    private var lastParams: Bundle? = null

    var lastRequestCode: Int? = null

    var lastCallback: ActivityResultCallback? = null

    /**
     * Context of the most recent start call. It hosts the loading dialog and the replayed start;
     * closeLoading clears it. It is held weakly so a finished Activity can be collected.
     */
    private var startOwnerContext: WeakReference<Context>? = null

    /**
     * Built lazily by showLoading. The dismiss listener sets it back to null, so the next
     * showLoading builds a new dialog on whatever Activity is current.
     */
    private var loadingDialog: HMUILoadingDialog? = null

    /**
     * A non-null value marks a parked openH5Async request. finishInit checks it first, before
     * lastUrl and lastAppId.
     */
    private var lastH5PageReadyListener: ((IBifrostWebViewDelegate) -> Unit)? = null

    private var lastH5PageErrorListener: ((Exception) -> Unit)? = null

    /**
     * Activity passed to openH5Async. finishInit uses it to replay that request, and openH5Async
     * clears it once the attempt has run.
     */
    private var lastActivity: WeakReference<Activity>? = null

    /**
     * Each call counts one attempt. The first four calls are silent, and the fifth and every later
     * call show the give-up toast.
     */
    private fun retryInit() {
        retryCount++
        if (retryCount >= 5) {
            HMUIToast.toast(appContext, "小程序重试多次初始化失败，请关闭App再打开")
        }
    }

    /**
     * 绑定MPLogger的用户，开启白名单开关时使用白名单用户
     */
    private fun bindUser(bindId: String?) {
        // When the white-user switch in SP is on, the given id is replaced by the stored white
        // user, or by the code's fixed fallback when none is stored.
        val context = TaskDispatcher.getApplication()
        var userId = bindId

        val sp = BifrostSPUtils.getSP(context)
        val whiteUserSwitch = sp.getBoolean("mpaas_white_user_switch", false)
        if (whiteUserSwitch) {
            userId = sp.getString("mpaas_white_user", "666666") ?: "666666"
        }

        // userId may still be null here when bindId was null and the switch is off.
        MPLogger.setUserId(userId)
        MPLogger.reportUserLogin(userId)
    }

    /**
     * Inspects the query of the bundle's "url" value. With mode=dev it deletes the local Mriver
     * package for appId and returns true only if the environment is known and is not "pro". An
     * appVersion parameter pins "targetVersion" whatever the mode. For example,
     * "...?mode=dev&appVersion=1.2.3" in a test environment deletes the package, sets
     * targetVersion=1.2.3 and returns true. Any throwable is caught, and whatever result was
     * reached so far is returned.
     */
    private fun checkAndSetBundleForDev(appId: String?, bundle: Bundle): Boolean {
        var result = false

        try {
            val url = bundle.getString("url")

            // With no url there is nothing to inspect, so the bundle is left untouched.
            if (url.isNullOrEmpty()) return false

            val valueMap = NetUtils.getUrlParams(url)

            val appMode = valueMap?.get("mode")

            if (appMode != null && appMode == "dev") {
                MriverResource.deleteApp(appId)
                val environment = AppNewComponent.getInstance()?.getAppEnvironment()
                if (environment != null) {
                    result = environment.getEnvName() != "pro"
                }
            }

            val appVersion = valueMap?.get("appVersion")
            // True when appVersion is missing or empty, so only the false branch pins a version.
            val useDevVersion = appVersion.isNullOrEmpty()
            when (useDevVersion) {
                false-> {
                    Log.d("bifrost","force open special mpass mini program, appid = $appId, version = $appVersion")
                    bundle.putString("targetVersion", appVersion)
                }
                else -> {
                }
            }


        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * If the UC core is already flagged ready, success is reported right away; otherwise the
     * outcome of MPUcCore.initUc decides finishInit.
     */
    private fun initUc() {
        Logger.d(LOG_TAG, "H5Flag.ucReady ${H5Flag.ucReady}")
        if (H5Flag.ucReady) {
            finishInit(true)
        } else {
            MPUcCore.initUc { isSuccess ->
                if (isSuccess) {
                    Logger.d(LOG_TAG, "MPUcCore.initUc success")
                    finishInit(true)
                } else {
                    Logger.d(LOG_TAG, "MPUcCore.initUc failed")
                    finishInit(false)
                }
            }
        }
    }

    private fun downloadUcCore() {
        val bundle = Bundle()
        bundle.let {

            it.putString("url", "http://uc-core.example/flutter_storage/libWebViewCore_3.21.0.174.200825145737_7z_uc.so?Expires=1946186060&OSSAccessKeyId=YOUR_OSS_ACCESS_KEY_ID&Signature=YOUR_OSS_SIGNATURE")
            it.putString("coreVersion", "3.21.0.174.200825145737")
            it.putString("classifier", "libWebViewCore_3.21.0.174.200825145737_7z_uc.so")
        }
        Logger.d(LOG_TAG, "start download")
    }

    private fun prepareUcCore() {
    }

    /**
     * Always returns false, so startHelloH5Url always takes the MPNebula.startUrl branch.
     */
    private fun isBifrostBroawerUrl(url: String?): Boolean {
        return false
    }

    /**
     * Memoized for this instance. It first reads the persisted id; if none is stored, it generates
     * a UUID with the dashes stripped (32 hex characters) and persists it, so the id survives
     * restarts.
     */
    private fun getUbtSSid(context: Context): String {
        if (this::cachedUbtSSid.isInitialized) return cachedUbtSSid

        var ssid = SPHandle.getInstance(context).getString("sp_app_ssid")
        if (TextUtils.isEmpty(ssid)) {
            // 没有保存过ssid时生成一个新的并保存
            ssid = UUID.randomUUID().toString().replace("-", "")
            SPHandle.getInstance(context).putString("sp_app_ssid", ssid)
        }

        cachedUbtSSid = ssid

        return cachedUbtSSid
    }

    /**
     * Builds the user agent suffix. For example, app version 5.1.0, environment "fat" and stored
     * tag "x" give "; AlipayClient; MiniProgram; version=5.1.0; env=fat; systemTag=x". A throwable
     * keeps whatever sysTag had been built so far; with no environment only the systemTag part can
     * be added.
     */
    private fun miniProgramUserAgent(context: Context): String {
        var sysTag = ""
        try {
            val environment = AppNewComponent.getInstance()?.getAppEnvironment()
            val appVersion = AppUtils.getVersionName(context)
            sysTag = if (environment == null) {
                ""
            } else {
                "; version=$appVersion; env=${environment.getEnvName()}"
            }

            val prefs = context.getSharedPreferences("CytaVel", Context.MODE_PRIVATE)
            val tag = prefs.getString("__sysTag", "")
            if (!TextUtils.isEmpty(tag)) {
                sysTag += "; systemTag=$tag"
            }
        } catch (e: Throwable) {
        }

        val MP_STANDARD_USERAGENT = "; AlipayClient; MiniProgram$sysTag"

        return MP_STANDARD_USERAGENT
    }

    /**
     * 配置用户是否支持mpass内网
     */
    private fun isUserMpassInnerNetEnable(): Boolean {
        // Read from the "Platform" module of the config center. If that module is absent, the
        // result is false.
        val platformModuleAccessor = ConfigCenterManager.requireInstance().getModuleAccessor("Platform")
        if (platformModuleAccessor != null) {
            return platformModuleAccessor.getBoolean("mpass_use_inner_net", false) ?: false
        }

        return false
    }


    /**
     * Called from the Mriver onInit callback, after the JS bridge is registered. It applies global
     * Mriver switches and proxies. It depends on appContext, which initMPaaS assigns before
     * initTask runs.
     */
    private fun mriverConfig() {

        val useInnerNet = isUserMpassInnerNetEnable()
        Log.d("bifrost", "isUserMpassInnerNetEnable = $useInnerNet")
        if (useInnerNet) {
            Mriver.setConfig("mr_use_inner_net", "YES")
        }

        Mriver.setConfig("enable_keep_alive", "YES")

        Mriver.setConfig("mriver_keep_alive_time", "1200000")

        Mriver.setConfig("mriver_log_nebula", "YES")

        Mriver.setConfig("mriver_check_activity_stack", "YES")

        Mriver.setConfig("h5_nbmngconfig", "{\"config\":{\"al\":\"3\",\"pr\":{\"4\":\"86400\",\"common\":\"864000\"},\"ur\":\"0\",\"fpr\":{\"common\":\"3888000\"}},\"switch\":\"yes\"}")

        // The user agent is computed once, at init time, so later environment or tag changes are
        // not reflected until the next init.
        MriverEngine.setUserAgent(miniProgramUserAgent(appContext))

        // 使用自定义的地图样式
        Mriver.setConfig("ta_map_use_custom_style", "1")


        // Each menu request builds the app's own popup window from the supplied view model.
        Mriver.setProxy(MRTinyMenuProxy::class.java, MRTinyMenuProxy { context, tinyMenuViewModel
            ->
            CytaVelTinyMenuPopupWindow(context, tinyMenuViewModel)

        })

        PageLifeCycleExtension.initConfig()

        // Every title bar is an MRTitleView; the factory ignores the second argument.
        Mriver.setProxy(TitleViewFactoryProxy::class.java, TitleViewFactoryProxy { context, _ ->
            MRTitleView(context)
        })

        // 小程序嵌入原生组件

        RVProxy.set(RVEmbedProxy::class.java, CytavelEmbedProxy())

        // 可以使用地图搜索
        Mriver.setConfig("miniapp_location_enable_search", "YES")

        // 分享小程序
        Mriver.setConfig("mr_showShareMenuItem", "YES")

        // 开发调试使用
        if (!BifrostTinyAppUtils.isRelease()) {
            // Non-release builds only: registers BifrostTinyAppRequestPoint as an implementation
            // of TinyAppRequestPoint and turns on the debug console and the full debug menu.
            val tinyPointList: MutableList<String> = ArrayList()
            tinyPointList.add(TinyAppRequestPoint::class.java.name)
            Mriver.registerPoint(BifrostTinyAppRequestPoint::class.java.name, tinyPointList)

            MriverEngine.enableDebugConsole()
            Mriver.setConfig("mriver_show_debug_menu_all", "YES")
        }

        Mriver.setConfig("mriver_openlocation_hidden_default", "0")

        Mriver.setConfig("mr_map_adapter_config", "YES")

        // 设置小程序的视频播放类型
        Mriver.setConfig("mr_tiny_video_type", "3")

        // 使用自定义的地图样式
        Mriver.setConfig("ta_map_use_custom_style", "1")

        if (useInnerNet) Mriver.setConfig("mr_use_inner_net", "YES")

        // 关闭转网络错误时 video上显示的错误信息
        Mriver.setConfig("mr_tiny_video_show_err", "NO")
    }

    /**
     * Builds the MP init parameters and starts MP.init. MP's own callback registers the H5
     * providers and plugins. The Mriver callback configures the mini program engine, and the UC
     * callback is the only place that reports success through finishInit(true). Failure can come
     * from either the Mriver or the UC callback.
     */
    private fun initTask(application: Application) {

        val initParam = MPInitParam.obtain()
        val mriverInitParam = MriverInitParam.getDefault()
        mriverInitParam.setMriverInitCallback(object: MriverInitParam.MriverInitCallback {
            override fun onError(exception: Exception) {
                // Marks init as failed first, so a start request arriving meanwhile triggers a
                // fresh init. Logs are then uploaded and the registered callbacks receive the
                // error message, or "" if it is null.
                finishInit(false)

                MPLogger.uploadAll()

                if (finishInitCallbacks.isNotEmpty()) {
                    finishInitCallbacks.forEach {
                        it.initFinish(false, exception.message ?: "")
                    }
                }

                BifrostUbtUtils.mpaasInitUbt("mriverInitCallback error", exception.message)
            }

            override fun onInit() {
                // A successful Mriver init does not finish init by itself; success is reported
                // only by the UC callback.
                try {
                    // 初始化jsapi
                    BifrostBridgeExtension.registerBridge()
                    //初始化minapp配置
                    mriverConfig()

                    // 仅开发调试时小程序去除证书校验
                    if (!BifrostTinyAppUtils.isRelease()) {
                        MriverResource.disableVerify()
                    }

                    Logger.d(LOG_TAG, "mriver init success")

                    // Runs after mriverConfig, so the bridge manager starts with the engine fully
                    // configured.
                    BifrostBridgeManager.getInstance().init()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An exception while registering the bridge or applying config is treated like
                    // an init error, so the parked request stays parked until a retry.
                    finishInit(false)

                    Logger.e(LOG_TAG, "mriver init fail" + e.message)

                    if (finishInitCallbacks.isNotEmpty()) {
                        finishInitCallbacks.forEach {
                            it.initFinish(false, e.message ?: "")
                        }
                    }
                }
            }
        })

        mriverInitParam.setUCInitCallback(object : MriverInitParam.UCInitCallback {
            override fun onError(e: java.lang.Exception) {
                e.printStackTrace()

                Logger.e(LOG_TAG, "mriver uc init fail" + e.message)

                // On UC failure, successInit stays false and hasInit is reset, so the next start
                // call re-runs initMPaaS.
                finishInit(false)

                if (finishInitCallbacks.isNotEmpty()) {
                    finishInitCallbacks.forEach {
                            it.initFinish(false, e.message ?: "")
                    }
                }

                BifrostUbtUtils.mpaasInitUbt("ucInitCallback error", e.message)
            }

            override fun onInit() {
                // finishInit runs before the callbacks, so takeInitStatus already returns true
                // when they are notified.
                finishInit(true)

                Logger.d(LOG_TAG, "mriver uc init success")

                if (finishInitCallbacks.isNotEmpty()) {
                    finishInitCallbacks.forEach {
                        it.initFinish(true, "")
                    }
                }
            }
        })

        // Runs once MP has initialized. It installs H5 providers (preset apps, UA, file chooser,
        // error page), keyboard configs, the UC descent setting, the custom view provider and
        // plugins, then login binding, preload, sync and diagnose.
        initParam.setCallback {

            // 初始化h5中的一些
            H5Utils.setProvider(H5AppCenterPresetProvider::class.java.name, TinyAppCenterPresetProvider())

            // 设置ua信息
            H5Utils.setProvider(H5UaProvider::class.java.name, BifrostUaProvider(application))

            // Provider for select local file
            H5Utils.setProvider(MPH5OpenFileChooserProvider::class.java.name, BifrostChooseFileProvider())

            // 注册h5页面加载错误显示
            H5Utils.setProvider(MPH5ErrorPageView::class.java.name, BifrostMPH5ErrorPageProvider())

            // 关闭UC键盘
            val config: MutableMap<String, String> = HashMap()
            config["h5_useCustomKeyboard"] = "false"
            config["mp_h5_uc_number_input_use_system"] = "YES"
            // Both keys are saved together through the framework ConfigService looked up by
            // interface name.
            val configureService = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                    .findServiceByInterface(ConfigService::class.java.name) as ConfigService
            configureService.saveConfigs(config)

            // uc内核的h5 不需要descent
            UCSettings.setGlobalBoolValue("ignore_descent_adjust", true)

            // 设置自定义的插件
            MPNebula.setCustomViewProvider(BifrostH5ViewProvider())


            // 注册自定义插件
            BiFrostPluginIntercept.registerPlugin()

            // 小程序商店环境设置
            if (EnvironmentManger.getInstance().getEnvName() != "pro") {
                // Outside the "pro" environment, mini program store requests use a different
                // virtual host.
                MPTinyHelper.getInstance().setTinyAppVHost("h5app.example")
            }

            // Binds MPLogger to the current user or device id and follows later login and logout
            // changes.
            observeLoginServer(application)

            BifrostPreloadManager.preloadABTest(application)

            BifrostSyncManager.register()

            MPDiagnose.initSyncChannel(application)

            Logger.d(LOG_TAG, "MP init callback")
        }

        initParam.addComponentInitParam(mriverInitParam)
        // The Mriver parameters must be added before MP.init, otherwise the Mriver callbacks above
        // would not be attached.
        MP.init(application, initParam)
    }

    /**
     * The initial bind uses the stored user id, or the persisted ssid when there is none. Login
     * success rebinds with the user id (or "" if unavailable), logout falls back to the ssid, and
     * cancel or failure change nothing.
     */
    private fun observeLoginServer(application: Application) {
        val bindId = DBAccessor.getInstance()?.getUserDBAccessor()?.getUserId()
        bindUser(bindId ?: getUbtSSid(application))

        // 注册登录等状态变化回调
        val accountService = HelloRouter.getService(IAccountService::class.java)
        accountService?.registerObserver(object : IAccountService.Observer {
            override fun onLoginSuccess() {
                val bindId = DBAccessor.getInstance()?.getUserDBAccessor()?.getUserId() ?: ""
                bindUser(bindId)
            }

            override fun onLoginCancel() {
            }

            override fun onLoginFailure() {
            }

            override fun onLogout() {
                bindUser(getUbtSSid(application))
            }
        })
    }

    /**
     * Delegates with needSync = false, so init is moved off the main thread.
     */
    override fun initMPaaS(application: Application) {
        initMPaaS(application, false)
    }


    /**
     * appContext is assigned on every call, even when init has already started, so the toast and
     * user agent code always has a context.
     */
    override fun initMPaaS(application: Application, needSync: Boolean) {
        Logger.d("bifrost", "initMPaaS by BifrostManagerV2")
        appContext = application

        Logger.d(LOG_TAG, "has init $hasInit + mpinit ${MP.hasInit()}")
        // Guards re-entry: only the first call after construction, or after a failed finishInit,
        // goes on to initTask.
        if (hasInit) return
        hasInit = true


        //needSync为true表示强制在当前线程初始化
        if (needSync) {
            // needSync forces init on the calling thread, whatever thread that is.
            initTask(application)
            return
        }

        // Called from the main thread, init is submitted to the dispatcher executor; from a
        // background thread it runs inline.
        if (ThreadUtils.isMainThread()) {
            DispatcherExecutor.getExecutor().submit {
                initTask(application)
            }
        } else {
            initTask(application)
        }
    }


    //启动小程序显示蒙层
    private fun showLoading() {
        // Shows the dialog only if the owner context is still alive and is an Activity that is
        // neither finishing nor destroyed. It is cancelable with back but not by touching outside.
        // An exception from show() is swallowed.
        startOwnerContext?.get()?.let { context ->
            val activity: Activity? = context as? Activity
            Logger.d(LOG_TAG, "showLoading context : " + context + " context is activity :" + (context is Activity))
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                return
            }
            if (loadingDialog == null) {
                Log.d("bifrost", "create loading dialog")
                val builder = HMUILoadingDialog.Builder(activity)
                builder.withTipWord("正在初始化…")
                loadingDialog = builder.create()
                loadingDialog?.setCanceledOnTouchOutside(false)

                loadingDialog?.setCancelable(true)
                loadingDialog?.setOnDismissListener {
                    Log.d("bifrost", "dialog dismiss")
                    loadingDialog = null
                }
            }
            try {
                if (loadingDialog?.isShowing != true) {
                    loadingDialog?.show()
                }
            } catch (e: Exception) {
            }
        }

    }

    //关闭小程序显示蒙层
    private fun closeLoading() {
        // Dismisses the dialog if it is showing and its Activity is alive. Because return inside
        // the inline let leaves closeLoading itself, startOwnerContext is cleared only when the
        // context was still referenced and was not a finishing or destroyed Activity.
        startOwnerContext?.get()?.let { context ->

            val activity: Activity? = context as? Activity

            if (activity != null) {
                Logger.d(LOG_TAG, "closeLoading context : " + context + " context is activity :" + (context is Activity))

                Logger.d(LOG_TAG, "closeLoading isFinishing || isDestroyed : " + (activity.isFinishing || activity.isDestroyed))

                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }

                Logger.d(LOG_TAG, "closeLoading loadingDialog?.isShowing == true " + (loadingDialog?.isShowing == true))

                try {
                    if (loadingDialog != null && (loadingDialog?.isShowing == true)) {
                        loadingDialog?.dismiss()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            startOwnerContext = null
        }
    }

    /**
     * On failure, both flags drop to false, a toast is posted to the main thread and the parked
     * request is kept for a later retry. On success, parked requests are replayed in priority
     * order: an openH5Async request first, then a URL, then an app id.
     */
    @Synchronized
    private fun finishInit(isSuccessful: Boolean) {
        hasInit = isSuccessful
        successInit = isSuccessful

        if (!isSuccessful) {
            handler.post {
                HMUIToast.toast(appContext, "小程序初始化失败，请重试")
            }

            return
        }

        retryCount = 0

        // Captured before closeLoading is posted, because closeLoading later runs on the main
        // thread and nulls startOwnerContext.
        val startOwnerContext = startOwnerContext?.get()

        // 关闭loading
        handler.post {
            closeLoading()
        }

        Log.d("bifrost", "finishInit owner context = $startOwnerContext")

        // 恢复初始化前挂起的openH5Async请求
        if (lastH5PageReadyListener != null) {
            // If the Activity has already been collected, nothing is replayed. The return still
            // skips the URL and app branches.
            lastActivity?.get()?.let {
                openH5Async(it, lastUrl, lastAppId, lastParams, lastH5PageReadyListener, lastH5PageErrorListener)
            }
            return
        }
        //如果是跳转H5启动
        if (!lastUrl.isNullOrEmpty()) {
            // Called while this method holds the lock; the @Synchronized start method re-enters it
            // without blocking.
            startOwnerContext?.let {
                startHelloH5Url(it, lastUrl, lastParams, lastRequestCode, lastCallback)
            }
            return
        }

        //如果跳转小程序
        if (!lastAppId.isNullOrEmpty()) {
            startOwnerContext?.let {
                startHelloH5App(it, lastAppId, lastParams, lastRequestCode, lastCallback)
            }
        }
    }

    /**
     * 1. 启动小程序时，如果没有初始化过，则主动初始化小程序
     * 2. 判断是否为tinyApp类型，如果不是，则使用MPNebula方式打开
     */
    @Synchronized
    override fun startHelloH5App(context: Context, appId: String?, params: Bundle?, requestCode: Int?, callback: ActivityResultCallback?) {
        // Recorded on every call, so it names the latest caller for both the dialog and the
        // replay.
        this.startOwnerContext = WeakReference(context)

        // Parks the request: lastUrl is nulled so finishInit takes the app path. A still-pending
        // openH5Async listener keeps priority over this request.
        if (!successInit) {
            //展示蒙层

            showLoading()
            lastAppId = appId
            lastUrl = null
            lastParams = params
            lastCallback = callback
            lastRequestCode = requestCode

            // If init is already in flight, the request simply waits for finishInit.
            if (!hasInit) {
                initMPaaS(TaskDispatcher.getApplication())
            }
            return
        } else
        //小程序判断

        //不是小程序用mpss方式打开
        if (!TinyAppUtils.isTinyApp(appId)) {
            //开始数据统计
            preprocessStartParams(appId, null, params, requestCode, callback)

            // Apps that are not tiny apps open in the H5 container, after preprocessStartParams
            // has set the result callback, the UBT event and the default parameters.
            MPNebula.startApp(appId, params)
            return
        }
        // When params is given, it is the caller's own Bundle, and it is changed in place.
        val mapBundle = params ?: Bundle()

        //当context不是一个Activity时，使用栈顶Activity
        val activity: Activity = if (context is Activity) {
            context
        } else {
            // A non-Activity context such as the Application is replaced by the top Activity,
            // because Mriver.startApp needs an Activity.
            ActivityUtils.getTopActivity()
        }

        // 添加TinyApp启动标记
        var queryStr = ""
        // The start flag is appended to the existing query: "a=1" becomes "a=1&startTinyApp=true",
        // and a missing query becomes "startTinyApp=true". Uri.encode leaves "true" unchanged.
        if(mapBundle.containsKey("query")){
            queryStr = mapBundle.get("query") as String
            queryStr += "&startTinyApp=true"
            mapBundle.putString("query", queryStr)
        }else{
            queryStr = "startTinyApp=" + Uri.encode("true")
            mapBundle.putString("query", queryStr)
        }


        //打开小程序
        //开始数据统计
        BifrostUbtUtils.startH5AppUbt(appId, params)

        // Reads the "url" key that isBifrostUrl copies into the bundle, and may add
        // "targetVersion".
        val useDevVersion = checkAndSetBundleForDev(appId, mapBundle)

        if (useDevVersion) {
            // 如果需要更新版本，延迟一下，防止进入的时候没有更新
            handler.postDelayed({
                // The 2000 ms delay gives Mriver time after the local dev package was deleted, so
                // the launch picks up the updated version.
                Mriver.startApp(activity, appId, mapBundle)
            }, 2000)

        } else {
            Mriver.startApp(activity, appId, mapBundle)
        }


    }


    @Synchronized
    override fun startHelloH5Url(context: Context, url: String?, params: Bundle?, requestCode: Int?, callback: ActivityResultCallback?) {
        // Parking mirrors startHelloH5App, except lastAppId is nulled so finishInit replays this
        // request as a URL.
        this.startOwnerContext = WeakReference(context)
        if (!successInit) {
            showLoading()
            lastAppId = null
            lastUrl = url
            lastParams = params
            lastCallback = callback
            lastRequestCode = requestCode

            if (!hasInit) {
                initMPaaS(TaskDispatcher.getApplication())
            }

            return
        } else
            //启动H5页面
            preprocessStartParams(null, url, params, requestCode, callback)
        val bundle = params ?: Bundle()
        // The "showProgressView" flag maps to "sp"=YES, and "pd" is always set to NO.
        if (bundle.getBoolean("showProgressView", false)) {
            bundle.putString("sp", "YES")
        }
        bundle.putString("pd", "NO")
        if (isBifrostBroawerUrl(url)) {
            bundle.putString("url", url)
            val intent = Intent(context, BrifrostBrowser::class.java)
            val flagKey = "KEY_LAUNCH_FLAGS"
            // A value of -1 means no flags were supplied, and the Intent keeps its default flags.
            val flag = bundle.getInt(flagKey, -1)
            if (flag != -1) {
                intent.flags = flag
            }
            intent.putExtra("extra", bundle)
            context.startActivity(intent)
        } else {
            MPNebula.startUrl(url, bundle)
        }

    }

    /**
     * 启动前的回调设置、数据统计和默认参数配置
     */
    private fun preprocessStartParams(appId: String?, url: String?, params: Bundle?, requestCode: Int?, callback: ActivityResultCallback?) {

        // 统一制定启动容器为H5容器
        BifrostStartupManager.setH5ContainerStart()

        // 1. 初始化回调函数
        ActivityResultManager.setRequestCodeAndCallback(requestCode, callback, params)

        // 2. 添加数据统计
        if (!TextUtils.isEmpty(appId)) {
            // 应用类型的启动统计
            BifrostUbtUtils.startH5AppUbt(appId, params)
        } else {
            // url类型的启动统计
            BifrostUbtUtils.startH5UrlUbt(url)
        }

        // 一些默认参数的配置
        // 指定h5url默认使用back
        params?.putString("backBehavior", "back")

        // 关闭右上角的menuItems
        params?.putString("showOptionMenu", "NO")

        // 隐藏关闭按钮
        params?.putString(H5Plugin.CommonEvents.HIDE_CLOSE_BUTTON, "YES")
    }

    /**
     * Appended without removing duplicates, so a callback added twice is notified twice for each
     * outcome.
     */
    override fun addInitCallback(func: IBifrostInitCallback) {
        finishInitCallbacks.add(func)
    }

    override fun takeInitStatus(): Boolean = successInit

    /**
     * Only bindId is used; isRelease and context have no effect here.
     */
    override fun bindMPLogger(isRelease: Boolean, bindId: String, context: Context) {
        bindUser(bindId)
    }

    /**
     * Uses requestCode 0, no callback and a fresh Bundle.
     */
    override fun isBifrostUrl(context: Context, url: String): Boolean {
        return isBifrostUrl(context, url, 0, null, Bundle())
    }

    /**
     * Returns true when the URL was handled. A /bifrost path starts a mini program; otherwise the
     * offline interceptor is tried, then the online one. Any exception during parsing or launching
     * yields false.
     */
    override fun isBifrostUrl(context: Context, url: String, requestCode: Int?, callback: ActivityResultCallback?, params: Bundle?): Boolean {
        if (url.isEmpty()) {
            return false
        }


        return try {
            val uri = Uri.parse(url)
            // For example, ".../bifrost?appId=A&page=p%2Fi&pushNoAnimation=YES&foo=1" gives appId
            // A, bundle keys page="p/i" and appId="A", closeAllActivityAnimation=true, and query
            // "foo=1".
            if (uri.path == "/bifrost") {
                // 路径为 /bifrost 时按小程序启动
                val mapBundle = params ?: Bundle()
                // A missing appId becomes "", which then flows into startHelloH5App.
                val appId = uri.getQueryParameter("appId") ?: ""
                val queryNames = uri.queryParameterNames
                var queryParams = ""
                // Each listed name goes into its own bundle key, and return@forEach skips
                // appending it to the query. Every other name is re-encoded and joined with "&".
                queryNames?.forEach { name ->
                    if (name != null) {
                        when (name) {
                            "url" -> {
                                //跳转H5
                                val subUrl = uri.getQueryParameter(name)
                                mapBundle.putString(name, subUrl)
                                return@forEach
                            }
                            "page" -> {
                                //跳转H5
                                val subUrl = uri.getQueryParameter(name)
                                mapBundle.putString(name, subUrl)
                                return@forEach
                            }
                            "mrEnableKeepAlive" -> {
                                val subUrl = uri.getQueryParameter(name)

                                mapBundle.putString(name, subUrl)
                                return@forEach
                            }

                            "appId" -> {
                                val subUrl = uri.getQueryParameter(name)
                                mapBundle.putString(name, subUrl)
                                return@forEach
                            }
                            "pushNoAnimation" -> {
                                val subUrl = uri.getQueryParameter(name)
                                mapBundle.putBoolean("closeAllActivityAnimation", (subUrl == "YES"))
                                return@forEach
                            }
                        }
                    }
                    queryParams += "${if (!TextUtils.isEmpty(queryParams)) "&" else ""}${name}=${Uri.encode(uri.getQueryParameter(name))}"
                }
                if (!TextUtils.isEmpty(queryParams)) {
                    // An existing "query" in params is replaced only when at least one unlisted
                    // parameter was found.
                    mapBundle.putString("query", queryParams)
                }
                //启动小程序
                startHelloH5App(context, appId, mapBundle, requestCode, callback)
                return true

            } else if (BifrostOfflineInterceptManager.interceptUrl(context, url, requestCode, callback, params)) {
                // 尝试离线包拦截
                return true

            } else if (BifrostOnlineInterceptManager.interceptUrl(context, url)) {
                // 尝试在线拦截
                startHelloH5Url(context, url, params ?: Bundle(), requestCode, callback)

                // The online interceptor only decides whether to take the URL; the launch itself
                // goes through startHelloH5Url with the original URL.
                return true

            } else {
                // 不拦截
                false

            }

        } catch (e: Exception) {
            // Exceptions from the start calls are caught here too, and the URL is reported as not
            // handled.
            e.printStackTrace()
            false
        }
    }

    override fun takeLastActivity(): Activity? = lastActivity?.get()

    override fun hasInit(): Boolean = hasInit

    /**
     * 1. openH5Async前如果没有初始化则保存这次启动的信息
     * 2. 如果已经初始化，直接执行启动步骤
     */
    @Synchronized
    override fun openH5Async(activity: Activity,
                             url: String?,
                             appId: String?,
                             params: Bundle?,
                             h5PageReadyListener: ((IBifrostWebViewDelegate) -> Unit)?,
                             h5PageErrorListener: ((java.lang.Exception) -> Unit)?) {
        // 保存准备启动的
        Logger.d(LOG_TAG, "openH5Async successInit: $successInit hasInit: $hasInit")
        // Stored before the init check so that finishInit can replay this call on the same
        // Activity. Parking here shows no loading dialog.
        lastActivity = WeakReference(activity)
        // requestCode and callback are not part of this API, so only the URL, app id, params and
        // listeners are parked.
        if (!successInit) {
            Logger.d(LOG_TAG, "openH5Async in if successInit: $successInit hasInit: $hasInit")
            lastAppId = appId
            lastUrl = url
            lastParams = params
            lastH5PageReadyListener = h5PageReadyListener
            lastH5PageErrorListener = h5PageErrorListener

            if (!hasInit) {
                val taskDispatcher = TaskDispatcher.getApplication()
                initMPaaS(taskDispatcher)
            }
            return
        }

        Logger.d(LOG_TAG, "openH5Async get View")

        try {
           // Any exception in this block, including the service lookup and cast, is passed to the
           // error listener.
           val service = LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(H5Service::class.java.name) as H5Service
            val h5Bundle = H5Bundle()

            // Shadows the argument with a non-null Bundle. The caller's Bundle, if given, receives
            // the appId, url and view-mode keys.
            val params = params ?: Bundle()

            if (!TextUtils.isEmpty(appId)) {
                params.putString("appId", appId)
            }

            params.putString("url", url)

            //用于标识以H5 View方式启动
            params.putString("bifrost_is_h5_View", "YES")

            params.let {
                h5Bundle.setParams(it)
            }

            // Page creation is asynchronous. The callback exposes a HybridControl to JavaScript as
            // "AppFunctions", registers the JS bridge on a delegate, and then hands a separate
            // delegate for the same page to the ready listener. Exceptions thrown by the listener
            // are swallowed.
            service.createPageAsync(activity, h5Bundle) { h5Page ->
                val hostProvider = HybridActivityHost(activity)
                val hybridControl = HybridControl(activity, hostProvider, h5Page.webView, h5Page)
                h5Page.webView.addJavascriptInterface(hybridControl, "AppFunctions")

                // 注册js bridge发送事件的能力
                BifrostWebViewDelegate(h5Page).registerJSBridge(activity)

                try {
                    h5PageReadyListener?.invoke(BifrostWebViewDelegate(h5Page))

                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            h5PageErrorListener?.invoke(e)
        }

        // 清空参数避免误启动
        lastH5PageReadyListener = null
        // Clearing the pending listeners and the Activity means a later finishInit no longer
        // replays this request. The async page callback has already captured its own references.
        lastH5PageErrorListener = null
        lastActivity = null
    }


}
