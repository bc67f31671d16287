package com.cytavel.paycommon.init

import android.os.Bundle

/** Each pay platform's settings from the host app, by platform name (e.g. "BOC_PAY"). */
object InitPlatformConfigHolder {
    class PlatformConfig(var appId: String? = null, var bundle: Bundle? = null)

    @JvmField
    val configMap = HashMap<String, PlatformConfig>()
}
