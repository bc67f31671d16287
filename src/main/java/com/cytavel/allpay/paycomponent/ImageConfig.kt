/*
 * Maps payment channel codes to drawable icons. Balance payment gets a separate disabled icon when
 * the balance is too low.
 */
package com.cytavel.allpay.paycomponent

import com.cytavel.allpay.R
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum

object ImageConfig {
    /**
     * Several channel codes share one drawable. The "003_unable" entry is matched only when the
     * key built by getPayTypeIcon from BALANCE_PAY's code plus "_unable" equals it.
     */
    val imageMap: Map<String, Int> = hashMapOf(
        Pair("000", R.drawable.channel_000),
        Pair(PayTypeEnum.ALI_PAY.channelCode, R.drawable.channel_001),
        Pair(PayTypeEnum.HUABEI_PAY.channelCode, R.drawable.channel_10x),
        Pair(PayTypeEnum.HUABEIPRE_PAY.channelCode, R.drawable.channel_10x), // 目前花呗单笔现用现还使用花呗商业化图标
        Pair(PayTypeEnum.HUABEI_MONTH_PAY.channelCode, R.drawable.channel_701),
        Pair(PayTypeEnum.WECHAT_PAY.channelCode, R.drawable.channel_002),
        Pair(PayTypeEnum.WECHAT_MINI_PROGRAM.channelCode, R.drawable.channel_002),
        Pair(PayTypeEnum.WECHAT_BAOFU_PAY.channelCode, R.drawable.channel_002),
        Pair(PayTypeEnum.BALANCE_PAY.channelCode, R.drawable.channel_003),
        Pair("003_unable", R.drawable.channel_unable_003),
        Pair(PayTypeEnum.CCB_BANK_PAY.channelCode, R.drawable.channel_004),
        Pair(PayTypeEnum.CMBC_BANK_PAY.channelCode, R.drawable.channel_005),
        Pair(PayTypeEnum.CMBC_BANK_INSTALLMENT_PAY.channelCode, R.drawable.channel_005),
        Pair(PayTypeEnum.BOC_BANK_PAY.channelCode, R.drawable.channel_006),
        Pair(PayTypeEnum.CMB_PAY.channelCode, R.drawable.channel_007),
        Pair(PayTypeEnum.BEST_PAY.channelCode, R.drawable.channel_008)
    )

    /**
     * Returns -1 when no icon is found. For example, BALANCE_PAY with isBalanceEnough false looks
     * up "<code>_unable" and never falls back to the normal balance icon.
     */
    fun getPayTypeIcon(channelCode: String, isBalanceEnough: Boolean): Int {
        var icon: Int? = -1
        icon = if (PayTypeEnum.BALANCE_PAY.channelCode == channelCode && !isBalanceEnough) {
            imageMap["${channelCode}_unable"]
        } else {
            imageMap[channelCode]
        }
        return icon ?: -1
    }
}
