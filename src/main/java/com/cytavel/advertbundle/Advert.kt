/*
 * Sets up the advertising stack for the application and offers static helpers that open ad links
 * behind a login check. init stores the Application and the host's AdvertInterface, hooks app quit
 * to shut the ads SDK down, and initializes WorkManager. It then configures HBMobileAds with
 * location, click and tracking bridges, starts RewardAd, and registers home-page dialog handlers,
 * cards and preload with ServiceLoader. Link clicks from the SDK go through jumpWeb into
 * actAfterLogin, which opens the page only once the user is logged in. getApplication,
 * getLastTabType and isEnabled read state set by init, so init must run first.
 */
package com.cytavel.advertbundle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.work.Configuration
import androidx.work.WorkManager
import com.cytavel.ads.HBMobileAds
import com.cytavel.ads.config.HBAdClickListener
import com.cytavel.ads.config.HBAdLocationImpl
import com.cytavel.ads.config.HBAdUbtReportImpl
import com.cytavel.ads.config.HBAdsConfig
import com.cytavel.ads.ext.logd
import com.cytavel.advertbundle.utils.AdUbtUtils
import com.cytavel.advertbundle.utils.AdUtil
import com.cytavel.advertbundle.utils.AppQuitCallbackHelper
import com.cytavel.advertbundle.utils.AppQuitListener
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.majia.R
import com.cytavel.mapbundle.LocationManager
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.advertbundle.ads.homepage.HomeCrossInsertDialogHandler
import com.cytavel.advertbundle.ads.homepage.banner.HomePageBannerAdCardPreload
import com.cytavel.advertbundle.ads.homepage.banner.HomePageBannerAdapterImp
import com.cytavel.advertbundle.ads.homepage.banner.HomePageBannerAdapterV3
import com.cytavel.advertbundle.ads.homepage.giftcard.NewHomeGiftPositionImp
import com.cytavel.adapter.compose.BaseView
import com.cytavel.homepage.preload.protocal.IHomePreload
import com.cytavel.advertbundle.interact.HomeAdvertDialogHandler
import com.cytavel.rewardad.RewardAd
import com.cytavel.rewardad.configs.RewardOptions
import com.cytavel.router.HelloRouter
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler
import com.sankuai.waimai.router.service.ServiceLoader

//面向对外的门面
object Advert {

    /**
     * Set by init. Until then notifyAdvertInterface does nothing and isEnabled throws.
     */
    private var advertInterface: AdvertInterface? = null

    /**
     * Supplied by the host. getActivityClass goes to AppQuitCallbackHelper in init,
     * onContextUpdate receives contexts forwarded by notifyAdvertInterface, and isEnabled backs
     * Advert.isEnabled.
     */
    interface AdvertInterface {
        fun onContextUpdate(context: Context)
        fun getActivityClass(): Class<out Activity>
        fun isEnabled():Boolean
    }

    /**
     * Reading this before init throws UninitializedPropertyAccessException, which affects
     * getApplication and getLastTabType.
     */
    private lateinit var application: Application

    /**
     * Runs when the quit helper set up in init reports that the app is quitting, and tears down
     * HBMobileAds.
     */
    @JvmStatic
    fun unRegister(application: Application) {
        "Advert unRegister".logd()
        HBMobileAds.ondestroy()

    }

    @JvmStatic
    fun init(application: Application, envTag: String, advertInterface: AdvertInterface) {
        // Used only for the duration log at the end of init.
        val startTime = System.currentTimeMillis()
        this.application = application
        this.advertInterface = advertInterface
        if (advertInterface == null) {
            throw IllegalStateException("You Should Init with A Valid AdvertInterface !")
        }
        // The helper is given the host's activity class, and its quit callback shuts the ads SDK
        // down through unRegister.
        AppQuitCallbackHelper(application, advertInterface!!.getActivityClass(), object : AppQuitListener{
            override fun onAppQuit() {
                unRegister(application)
            }

        })
        // init work-manager
        WorkManager.initialize(application, Configuration.Builder().build())
        // The SDK fetches through the platform gateway fetcher. isRelease is true only when envTag
        // is exactly "pro"; any other tag counts as non-release.
        val hbAdsConfig = HBAdsConfig(FetchManager.instance.getFetcher(BizTypeEnum.PLATFORM.bizType)).apply {
            isRelease = "pro" == envTag
        }

        // Each location query reads LocationManager at call time, so the SDK gets current values
        // rather than a copy taken during init.
        hbAdsConfig.setLocationImpl(object : HBAdLocationImpl() {
            override fun getCityCode(): String {
                return LocationManager.getInstance().cityCode
            }

            override fun getAdCode(): String {
                return LocationManager.getInstance().adCode
            }

            override fun getLng(): Double {
                return LocationManager.getInstance().currentLatLng.longitude
            }

            override fun getLat(): Double {
                return LocationManager.getInstance().currentLatLng.latitude
            }
        })

        hbAdsConfig.setOnClickListener(object : HBAdClickListener {
            override fun onClick(context: Context, url: String) {
                // An Application context has no task of its own, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start an activity from it. The URL then goes through
                // jumpWeb, which asks for login first.
                WebStarter.create(context).url(url).run {
                    if (context is Application) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    jumpWeb(context,this)
                }
            }
        })
        // Click, exception and exposure reports from the SDK are forwarded unchanged to
        // AdUbtUtils.
        hbAdsConfig.setAdUbtReportImpl(object : HBAdUbtReportImpl() {

            override fun addAdViewClickEvent(pageId: String?, buttonName: String?, businessInfo: java.util.HashMap<String, String>?) {
                AdUbtUtils.trackMarketClick(pageId, buttonName, businessInfo)
            }

            override fun addAdViewExceptionEvent(businessInfo: java.util.HashMap<String, String>?) {
                AdUbtUtils.reportMobileAdsException(businessInfo)
            }

            override fun addAdViewModelExposeEvent(pageId: String?, modelId: String?, businessInfo: java.util.HashMap<String, String>?) {
                AdUbtUtils.trackMarketExpose(pageId, modelId, businessInfo)
            }
        })

        // Receives the app name from resources together with the config built above, so every
        // setter on hbAdsConfig must run before this call.
        HBMobileAds.initialize(application, application.getString(R.string.app_name), hbAdsConfig)

        val options = RewardOptions.Builder().build()
        RewardAd.init(application, options)
        // the home page's cross-insert ad waits its turn in the home dialog queue
        ServiceLoader.put(IHomeDialogHandler::class.java, HomeCrossInsertDialogHandler::class.java.name, HomeCrossInsertDialogHandler::class.java, false)
        // pushed marketing popups (red packets, ads dialogs) for the home page
        ServiceLoader.put(IHomeDialogHandler::class.java, HomeAdvertDialogHandler::class.java.name, HomeAdvertDialogHandler::class.java, false)
        // the home page's ad cards (banner, gift package) and the banner's cache preload
        for (card in listOf(HomePageBannerAdapterImp::class.java, HomePageBannerAdapterV3::class.java, NewHomeGiftPositionImp::class.java)) {
            // Each card is registered under its own class name, so the three keys are distinct.
            ServiceLoader.put(BaseView::class.java, card.name, card, false)
        }
        ServiceLoader.put(IHomePreload::class.java, HomePageBannerAdCardPreload::class.java.name, HomePageBannerAdCardPreload::class.java, true)


        "HBMobileAds初始化耗时:${System.currentTimeMillis() - startTime}ms".logd()
    }

    @JvmStatic
    fun notifyAdvertInterface(context: Context) {
        // Does nothing before init, because advertInterface is still null.
        advertInterface?.onContextUpdate(context)
    }

    /**
     * 外部尽可能调用
     * 打开链接 . 这里主要用于桥接广告中用户行为拦截
     * @param context 上下文
     * @param webStarter
     */
    @JvmStatic
    fun jumpWeb(context: Context, webStarter: WebStarter) {
        // Always requires login. Use the overload with needLogin set to false to skip it.
        jumpWeb(context, true, webStarter)
    }

    /**
     * 已登录或者登录成功后调用onSuccess
     * @param context 上下文
     * @param onSuccess 登录完成
     * @param onLoginFailed  登录失败
     */
    @JvmStatic
    fun actAfterLogin(context: Context, onSuccess: () -> Unit, onLoginFailed: () -> Unit = {}) {
        // If no account service is available, neither onSuccess nor onLoginFailed is called.
        val accountService = HelloRouter.getService(IAccountService::class.java)
        if (accountService!=null){
            if (accountService.isLogin()) {
                onSuccess()
            } else {
                // The observer is registered before startLogin so no outcome is missed, and it
                // unregisters itself on the first outcome so each call gets one callback. Success
                // runs onSuccess, while cancel, failure and logout all run onLoginFailed.
                accountService.registerObserver(object : IAccountService.Observer{
                    override fun onLoginSuccess() {
                        accountService.unregisterObserver(this)
                        onSuccess()
                    }

                    override fun onLoginCancel() {
                        accountService.unregisterObserver(this)
                        onLoginFailed.invoke()
                    }

                    override fun onLoginFailure() {
                        accountService.unregisterObserver(this)
                        onLoginFailed.invoke()
                    }

                    override fun onLogout() {
                        accountService.unregisterObserver(this)
                        onLoginFailed.invoke()
                    }
                })
                accountService.startLogin(context)
            }
        }

    }

    /**
     * 外部尽可能调用
     * 打开链接 . 这里主要用于桥接广告中用户行为拦截
     * @param context 页面上下文
     * @param needLogin 是否需要登录
     * @param webStarter 跳转参数
     */
    @JvmStatic
    fun jumpWeb(context: Context, needLogin: Boolean = true, webStarter: WebStarter) {
        // No failure handler is passed, so a failed or cancelled login leaves the page unopened.
        if (needLogin) {
            actAfterLogin(context, { webStarter.start() })
        } else {
            webStarter.start()
        }
    }

    fun getApplication(): Application {
        return application
    }

    @JvmStatic
    fun getLastTabType(): Int{
        // Reads last_tab_type from the sp_tab_config preferences and returns 1 when nothing was
        // stored; it needs init for the application.
        return SPHandle.getInstance(application, "sp_tab_config").getInt("last_tab_type", 1)
    }

    @JvmStatic
    fun setupAdUtil(application: Application){
        // Takes its own Application argument, so it does not depend on init.
        AdUtil.init(application)
    }

    /**
     * Requires init first: advertInterface is read with !!, which throws while it is null.
     */
    @JvmStatic
    fun isEnabled(): Boolean =  advertInterface!!.isEnabled()

}
