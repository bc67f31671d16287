/*
 * Starts the TTAdSdk and records success in a shared AtomicBoolean that adapters read through
 * isInitialized. initSdk builds the SDK config and calls init on the main thread, with runSafely
 * wrapping the work. The SDK's result is then passed to the optional callback.
 */
package com.cytavel.rewardad.loader.plcsj

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cytavel.rewardad.configs.SDKConfig
import com.cytavel.rewardad.configs.module.BaseSDKModule
import com.cytavel.rewardad.configs.module.IModuleInitCallback
import com.cytavel.rewardad.configs.module.SDKType
import com.cytavel.rewardad.ext.runSafely
import com.cytavel.rewardad.utils.DeviceUtils
import java.util.concurrent.atomic.AtomicBoolean

class CSJSDKModule : BaseSDKModule() {

    override fun getSdkType() = SDKType.TYPE_CSJ

    companion object {

        private val initialized = AtomicBoolean(false)

        /**
         * Returns at once, without calling callback, when the SDK is already initialized. The
         * adapter checks isInitialized first and loads directly in that case.
         */
        fun initSdk(application: Context, callback: IModuleInitCallback?) {
            //todo 填自己的appId
            if (initialized.get()) return
            SDKConfig.runOnMainThread {
                runSafely {
                    val config = TTAdConfig.Builder()
                        .appId("YOUR_APP_ID")
                        .useTextureView(true) //视频渲染使用textureView
                        .appName(DeviceUtils.getAppName(application))
                        .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                        .allowShowNotify(true) //是否显示下载进度
                        .debug(false)
                        .directDownloadNetworkType(4)
                        .supportMultiProcess(false)
                        .asyncInit(true)
                        .build()

                    TTAdSdk.init(application, config, object : TTAdSdk.InitCallback {
                        override fun success() {
                            // The flag is set before the callback, so any code the callback
                            // triggers already sees isInitialized as true.
                            initialized.set(true)
                            callback?.onInitSuccess()
                        }

                        override fun fail(code: Int, msg: String?) {
                            // A null message becomes an empty string to fit the callback's
                            // non-null parameter.
                            callback?.onInitFailed(code, msg.orEmpty())
                        }
                    })
                }
            }
        }

        fun isInitialized() = initialized.get()
    }
}
