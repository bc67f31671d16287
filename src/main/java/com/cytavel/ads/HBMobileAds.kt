/*
 * Holds app-wide ad state and sets up the ad stack. initialize stores the click listener,
 * configures AdsUtil, starts MagicCube, reads the mutex grey flag into isMutual and creates the
 * default plugin. openUrl hands non-empty links to the stored listener, so it does nothing until
 * initialize has run with a listener. getAppInfo and getDeviceInfo build a fresh map on each call.
 */
package com.cytavel.ads

import android.app.Application
import android.content.Context
import android.os.Build
import com.cytavel.ads.base.http.request.ApiModelFieldAutoWire
import com.cytavel.ads.config.BaseAdsConfig
import com.cytavel.ads.config.HBAdClickListener
import com.cytavel.ads.ext.logd
import com.cytavel.ads.ext.loge
import com.cytavel.ads.plugincore.HBAdPlugin
import com.cytavel.ads.plugincore.hello.HBHelloReportManager
import com.cytavel.ads.utils.AdsUtil
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.magiccube.v2.configs.MagicCube
import com.cytavel.magiccube.v2.configs.MagicStarer

/**
 * 单例对象，用于初始化设置广告相关数据
 */
object HBMobileAds {
    const val STRATEGY_NORMAL = 100 //常规样式；
    const val STRATEGY_SPLASH_SKIP = 101 //闪屏跳过样式
    const val MUTUAL_KEY = "app_mutex_admaster" //客户端AB测灰度key
    /**
     * Set only by initialize; it stays null before that call or when the config supplies none,
     * which makes openUrl a no-op.
     */
    private var clickListener: HBAdClickListener? = null
    /**
     * Only ever set to true, from the grey flag in initialize; a false or failed read leaves the
     * earlier value.
     */
    var isMutual = false

    //标记是否显示互斥弹窗
    var hasShownMutual = false
    var strategy = STRATEGY_NORMAL
        @JvmStatic
        set
    var schemeUrl = ""
        @JvmStatic
        set

    @JvmStatic
    fun setShownMutual(isShown: Boolean) {
        hasShownMutual = isShown
    }

    fun initialize(context: Application, channel: String, config: BaseAdsConfig) {
        clickListener = config.getClickListener()
        // A missing listener is logged but does not stop initialization.
        if (clickListener == null) {
            loge("Ads", "AdsConfig.HBAdClickListener 不能为空！")
        }

        //广告相关配置初始化
        AdsUtil.init(context, config)
        //初始化魔方SDK
        val starer = MagicStarer.Builder()
            .setLocationManager(StarerLocationManager(config))
            .setGlobalClickHandler(StarerGlobalClickHandler(context)).build(context)
        MagicCube.Companion.start(starer)
        // Any exception while reading the flag is printed and swallowed, so initialization
        // continues with isMutual unchanged.
        try {
            val mutual = ConfigCenterManager.requireInstance().greyTweaks.getTweak(MUTUAL_KEY, false).getValue()
            if (mutual) {
                isMutual = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //默认使用hello sdk 广告
        HBAdPlugin.create("hello", "tencent")
        logd("SDK初始化>>>>>>>>>>>>> 渠道号:$channel")
    }

    /**
     * 封装第三方SDK销毁方法
     */
    fun ondestroy() {
        HBHelloReportManager.ondestroy()
    }

    /**
     * 构建跳转类型，跳转落地页等
     */
    fun openUrl(context: Context, url: String?) {
        // Null and empty links are logged and dropped before the listener is consulted.
        if (url.isNullOrEmpty()) {
            logd("跳转链接为空！！")
            return
        }
        clickListener?.onClick(context, url)
    }

    /** The app facts ad requests carry (version, package name); empty before [initialize]. */
    fun getAppInfo(): MutableMap<String, Any?> = ApiModelFieldAutoWire.appInfo
        ?.let { mutableMapOf<String, Any?>("ver" to it.ver, "packageName" to it.packageName) } ?: mutableMapOf()

    /** The device facts ad requests carry. */
    fun getDeviceInfo(): MutableMap<String, Any?> = mutableMapOf(
        "os" to "android", "osv" to Build.VERSION.RELEASE, "make" to Build.MANUFACTURER, "model" to Build.MODEL
    )

}
