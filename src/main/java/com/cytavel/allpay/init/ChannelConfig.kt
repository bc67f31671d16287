/*
 * Lists sign channel names; SIGN_CHANNEL holds both by default and is reassignable.
 */
package com.cytavel.allpay.init

object ChannelConfig {
    const val SIGN_CHANNEL_ALI = "alipay"
    const val SIGN_CHANNEL_WECHAT = "wechat"
    var SIGN_CHANNEL = listOf(SIGN_CHANNEL_ALI, SIGN_CHANNEL_WECHAT)
}
