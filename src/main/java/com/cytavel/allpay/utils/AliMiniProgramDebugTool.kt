package com.cytavel.allpay.utils

import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum

/** Names an Alipay mini program channel in a debug app so testers can tell it from the app channel. */
object AliMiniProgramDebugTool {
    @JvmStatic
    fun getChannelName(channelCode: String?): String =
        if (channelCode == PayTypeEnum.UMS_PP_PAY_ALI_MINI_PROGRAM.channelCode) "支付宝小程序(银联商务)" else "支付宝小程序"
}
