package com.cytavel.allpay.sign.module

import android.app.Activity
import com.cytavel.allpay.sign.model.HBSignType

/** The sign module for a channel type, or null when this build has none. */
fun createSignModule(activity: Activity, channel: String): BaseSignModule? = when (channel) {
    HBSignType.SIGN_CHANNEL_WECHAT_SCORE.type -> HBWXSignModule(activity)
    HBSignType.SIGN_ZHI_MA_PAY_AFTER_USE.type -> HBZhiMaSignModule(activity)
    HBSignType.SIGN_BALANCE.type -> HBBalanceSignModule(activity)
    else -> null
}
