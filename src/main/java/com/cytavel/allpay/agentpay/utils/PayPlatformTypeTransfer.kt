/*
 * Maps the app's internal payment channel codes to the platform names that HBUMSPPPayModule passes
 * to HelloThirdPartyPay.getPlatform. Several channel codes collapse to one name. Any code without
 * a branch gives null, which HBUMSPPPayModule reports as UNKNOWN_ERROR.
 */
package com.cytavel.allpay.agentpay.utils

import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum
import kotlin.jvm.JvmStatic

object PayPlatformTypeTransfer {
    /**
     * 根据渠道code转为第三方支付渠道号
     */
    @JvmStatic
    fun toPlatformName(channelCode: String?): String? {
        // Branches are tested top to bottom by equality, so if two enum entries shared a code, the
        // earlier branch would win. For example, WECHAT_NO_PWD_PAY's code returns "WECHAT".
        return when (channelCode) {
            PayTypeEnum.ALI_PAY.getChannelCode(), PayTypeEnum.HUABEI_PAY.getChannelCode(),
            PayTypeEnum.HUABEIPRE_PAY.getChannelCode(), PayTypeEnum.ALI_NO_PWD_PAY.getChannelCode(),
            PayTypeEnum.HUABEI_MONTH_PAY.getChannelCode(), PayTypeEnum.HUABEI_AUTO_PAY.getChannelCode() -> "ALIPAY"
            PayTypeEnum.WECHAT_PAY.getChannelCode(),
            PayTypeEnum.WECHAT_NO_PWD_PAY.getChannelCode() -> "WECHAT"
            // The mini-program and WECHAT_BAOFU_PAY codes get a name separate from plain WECHAT.
            PayTypeEnum.WECHAT_MINI_PROGRAM.getChannelCode(),
            PayTypeEnum.WECHAT_BAOFU_PAY.getChannelCode() -> "WE_CHAT_MINI_PROGRAM"
            PayTypeEnum.CCB_RMB_PAY.getChannelCode(),
            PayTypeEnum.CCB_BANK_PAY.getChannelCode() -> "CCB_PAY"
            PayTypeEnum.CMBC_BANK_INSTALLMENT_PAY.getChannelCode(),
            PayTypeEnum.CMBC_BANK_PAY.channelCode -> "CMBC_PAY"
            PayTypeEnum.BOC_BANK_PAY.channelCode -> "BOC_PAY"
            PayTypeEnum.CMB_PAY.getChannelCode() -> "CMB_PAY"
            PayTypeEnum.ABC_BANK_PAY.channelCode, PayTypeEnum.ABC_RMB_PAY.channelCode -> "ABC_PAY"
            PayTypeEnum.SPDB_PAY.getChannelCode() -> "SPDB_PAY"
            // The returned name is spelled CUQP_PAY, unlike the enum entry CUQ_PAY.
            PayTypeEnum.CUQ_PAY.getChannelCode() -> "CUQP_PAY"
            PayTypeEnum.PSBC_PAY.getChannelCode() -> "PSBC_PAY"
            // This is the only branch that yields UMSPP_PAY.
            PayTypeEnum.UMS_PP_PAY_ALI_MINI_PROGRAM.getChannelCode() -> "UMSPP_PAY"
            else -> null
        }
    }
}
