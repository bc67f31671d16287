package com.cytavel.allpay.sign.model

/** The sign flows: [type] picks the module, [signChannel] is the channel the gateway knows, [scene] the agreement's scene. */
enum class HBSignType(val type: String, val signChannel: String, val scene: String = "") {
    SIGN_CHANNEL_WECHAT_SCORE("wxpayScore", "wxpayScore"),
    SIGN_ZHI_MA_PAY_AFTER_USE("zhimaPayAfterUse", "alipay"),
    SIGN_BALANCE("balance", "balance", "BALANCE")
}
