package com.cytavel.allpay.init

/** What the host app gives the pay library at start-up. */
class AllPayConfig {
    var systemCode: String? = ""
    var wxAppId: String? = ""
    var debug: Boolean = false
    var locationInfo: IAllPayLocationInfo? = null
    var queryConfigs: Map<String, com.cytavel.allpay.init.entity.ChannelQueryConfig>? = null

    fun isDebug(): Boolean = debug
}
