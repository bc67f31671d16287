package com.cytavel.allpay.utils

import com.cytavel.allpay.init.InitDataHolder
import com.cytavel.allpay.init.entity.ChannelQueryConfig

object AllQueryConfigHelper {
    /** The host app's polling settings for a platform (e.g. "CCB_PAY"), null when it set none. */
    @JvmStatic
    fun getChannelConfig(platformType: String?): ChannelQueryConfig? =
        platformType?.let { InitDataHolder.appConfig?.queryConfigs?.get(it) }
}
