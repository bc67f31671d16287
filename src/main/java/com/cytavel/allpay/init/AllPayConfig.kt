package com.cytavel.allpay.init

/** What the host app gives the pay library at start-up. */
class AllPayConfig {
    var systemCode: String? = ""
    var wxAppId: String? = ""
    var debug: Boolean = false
    var locationInfo: IAllPayLocationInfo? = null

    fun isDebug(): Boolean = debug
}
