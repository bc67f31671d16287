package com.cytavel.allpay.utils

import android.content.Context
import com.cytavel.allpay.init.InitDataHolder
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

/**
 * Which WeChat mini program build (release, test, preview) a debug app opens: in a debug app each
 * tap on a mini program channel moves to the next build, and the channel shows the build's name.
 */
class WXMiniProgramDebugTool(val context: Context) {

    companion object {
        private const val SHARED_PREFERENCES_KEY = "WXMiniProgramTool"
        private const val REQUEST_TYPE_KEY = "requestWxMiniProgramType"
        private val TYPE_NAMES = arrayOf("微信小程序(正式版)", "微信小程序(开发版)", "微信小程序(体验版)")

        private fun isDebug() = InitDataHolder.appConfig?.isDebug() == true

        /** The stored choice in a debug app; a release app always opens the release build. */
        @JvmStatic
        fun getRequestEnvType(context: Context): Int {
            if (!isDebug()) {
                return WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            }
            return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getInt(REQUEST_TYPE_KEY, WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE)
        }

        /** The channel name that tells the build a mini program channel opens. */
        @JvmStatic
        fun getChannelName(context: Context, channelCode: String?): String = TYPE_NAMES[getRequestEnvType(context)]
    }

    private var requestType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE

    fun initTool() {
        requestType = getRequestEnvType(context)
    }

    /** In a debug app, a mini program channel (with a user name) moves to the next build. */
    fun updateEnv(userName: String, onChanged: () -> Unit) {
        if (!isDebug() || userName.isEmpty()) return
        requestType = (requestType + 1) % TYPE_NAMES.size
        context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
            .putInt(REQUEST_TYPE_KEY, requestType).apply()
        onChanged()
    }

    @get:JvmName("requestTypeName")
    val wxMiniProgramRequestTypeName: String get() = TYPE_NAMES[requestType]

    fun getWxMiniProgramRequestTypeName(): String = wxMiniProgramRequestTypeName
}
