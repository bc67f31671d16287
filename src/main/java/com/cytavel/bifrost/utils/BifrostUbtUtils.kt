/*
 * Builds analytics events for H5 app launches, H5 URL jumps and the first home-page display, and
 * hands each event to the HiUBT tracker. homePageFirstAppear, startH5AppUbt and startH5UrlUbt each
 * build a BasePointUbtEvent in the "midware" category, add parameters in apply, then track it in
 * run. All methods except homePageFirstAppear do their work in a GlobalScope coroutine, so the
 * caller returns at once and gets no result or error back. startH5AppUbt also reads the local
 * cached version and install state from the Nebula H5AppProvider, but only for app ids that
 * TinyAppUtils does not treat as tiny apps.
 */
package com.cytavel.bifrost.utils

import android.os.Bundle
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import com.alipay.mobile.nebula.provider.H5AppProvider
import com.alipay.mobile.nebula.util.H5Utils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BifrostUbtUtils {

    companion object {

        /**
         * H5小程序框架首屏展示
         */
        fun homePageFirstAppear(appId: String) {
            BasePointUbtEvent("appletsTrigExpose_homePage_firstAppear", "midware").apply {
                putParam("appId", appId)
            }.run{
                HiUBT.getInstance().track(this)
            }
        }

        /**
         * 预先启动
         */
        fun mpaasInitUbt(message: String?, errorMessage: String?) {
            // The coroutine is not tied to any lifecycle and has no dispatcher given, so
            // sendMpaasInitUbt runs on the default dispatcher.
            GlobalScope.launch {
                sendMpaasInitUbt(message, errorMessage)
            }
        }

        /**
         * mpaas预加载小程序列表
         */
        fun preloadListUbt(list: String?) {
            GlobalScope.launch {
                sendPreloadListUbt(list)
            }
        }

        fun startH5AppUbt(appId: String?, params: Bundle?) {
            GlobalScope.launch {
                BasePointUbtEvent("appletsTrigExpose_startH5App", "midware").apply {
                    // A null appId is sent as an empty string, so the key is always present.
                    putParam("appId", appId ?: "")
                    //本地缓存版本号
                    if (!TinyAppUtils.isTinyApp(appId)) {
                        val h5AppProvider: H5AppProvider =
                            H5Utils.getProvider(H5AppProvider::class.java.name)
                        val version: String? = h5AppProvider.getVersion(appId)
                        val isTinyApp = h5AppProvider.isH5TinyApp(appId)
                        // The version can be null here; it is passed as it is to the three state
                        // checks, while the event records it as an empty string.
                        val isAvailable: Boolean = h5AppProvider.isAvailable(appId, version)
                        val isInstalled: Boolean = h5AppProvider.isInstalled(appId, version)
                        val isAutoInstall: Boolean = h5AppProvider.isAutoInstall(appId, version)

                        putParam("appVersion", version ?: "")
                        putParam("isTinyApp", isTinyApp.toString())
                        putParam("isAvailable", isAvailable.toString())
                        putParam("isInstalled", isInstalled.toString())
                        putParam("isAutoInstall", isAutoInstall.toString())

                        // The event is logged as JSON before it is tracked, so the log shows
                        // exactly the parameters that are sent.
                        Logger.info("Nebula", "startH5AppUbt:${JsonUtils.toJson(this)}")
                    }
                }.run{
                    HiUBT.getInstance().track(this)
                }
            }
        }

        /**
         * 跳转到h5地址
         */
        fun startH5UrlUbt(url: String?) {
            GlobalScope.launch {
                BasePointUbtEvent("appletsTrigExpose_startH5Url", "midware").apply {
                    putParam("url", url ?: "")
                }.run{
                    HiUBT.getInstance().track(this)
                }
            }
        }
    }
}
