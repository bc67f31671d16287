package com.cytavel.allpay.utils

import android.content.Context
import com.cytavel.allpay.init.InitDataHolder
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

/** Which WeChat mini program build (release, test, preview) a debug app opens. */
class WXMiniProgramDebugTool(val context: Context) {

    companion object {
        private const val SHARED_PREFERENCES_KEY = "WXMiniProgramTool"
        private const val REQUEST_TYPE_KEY = "requestWxMiniProgramType"

        /** The stored choice in a debug app; a release app always opens the release build. */
        @JvmStatic
        fun getRequestEnvType(context: Context): Int {
            if (InitDataHolder.appConfig?.isDebug() != true) {
                return WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
            }
            return context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
                .getInt(REQUEST_TYPE_KEY, WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE)
        }
    }
}
