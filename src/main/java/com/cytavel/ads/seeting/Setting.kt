package com.cytavel.ads.seeting

import com.cytavel.ads.utils.AdsUtil
import java.io.File

/** Where splash material is stored: the app's files/hb_ads_splash once the SDK is initialised, unless set. */
object Setting {
    var PATH: String? = null
        get() = field ?: if (AdsUtil.isInitialized()) {
            File(AdsUtil.app.filesDir, "hb_ads_splash").apply { mkdirs() }.absolutePath
        } else null
}
