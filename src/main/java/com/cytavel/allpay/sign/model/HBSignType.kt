package com.cytavel.allpay.sign.model

/** The sign flows: [type] picks the module, [signChannel] is the channel the gateway knows. */
enum class HBSignType(val type: String, val signChannel: String) {
    SIGN_CHANNEL_WECHAT_SCORE("wxpayScore", "wxpayScore"),
    SIGN_ZHI_MA_PAY_AFTER_USE("zhimaPayAfterUse", "alipay")
}
