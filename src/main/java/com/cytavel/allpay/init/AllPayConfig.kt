package com.cytavel.allpay.init

/** What the host app gives the pay library at start-up. */
class AllPayConfig {
    var systemCode: String? = ""
    var wxAppId: String? = ""
    var debug: Boolean = false
    var locationInfo: IAllPayLocationInfo? = null
    var paySwitchConfig: PaySwitchConfig? = null
    var queryConfigs: Map<String, com.cytavel.allpay.init.entity.ChannelQueryConfig>? = null

    fun isDebug(): Boolean = debug
}

/** Pay switches the host app reads from its config. */
class PaySwitchConfig {
    var payWithSignHandler: PayWithSignHandler? = null
}

/** Settings of paying with a signed agreement: how often an order's state is polled. */
class PayWithSignHandler {
    var checkOrderCount: Int? = null
}
