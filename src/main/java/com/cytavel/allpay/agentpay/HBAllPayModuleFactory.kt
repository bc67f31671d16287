/*
 * Maps a payment channel code to the pay module that handles it, building a new BasePayModule
 * subclass around the given Activity on each call. Several codes share one module, such as the
 * Alipay and Huabei variants, the balance codes and a group of bank codes. A code that matches no
 * branch yields null, so callers must check the result before starting a payment.
 */
package com.cytavel.allpay.agentpay

import android.app.Activity
import com.cytavel.allpay.agentpay.balance.HBBalancePayModule
import com.cytavel.allpay.agentpay.base.BasePayModule
import com.cytavel.allpay.agentpay.common.HBCommonPayModule
import com.cytavel.allpay.agentpay.common.HbCommonDCEPPayModule
import com.cytavel.allpay.agentpay.payali.HBAliIPayModule
import com.cytavel.allpay.agentpay.payaliminiprogram.HBAliMiniProgramPayModule
import com.cytavel.allpay.agentpay.payboc.HBBOCPayModule
import com.cytavel.allpay.agentpay.payccbrmb.HBCCBRMBPayModule
import com.cytavel.allpay.agentpay.paycmb.HBCMBPayModule
import com.cytavel.allpay.agentpay.paycmbc.HBCMBCPayModule
import com.cytavel.allpay.agentpay.payumspp.HBUMSPPPayModule
import com.cytavel.allpay.agentpay.paywx.HBWXPayModule
import com.cytavel.allpay.agentpay.paywxminiprogram.HBWxMiniProgramPayModule
import com.cytavel.allpay.paycomponent.model.entity.PayTypeEnum

object HBAllPayModuleFactoryKt {

    @JvmStatic
    fun createModule(mActivity: Activity, channel: String?): BasePayModule? {

        // Branches are tried top to bottom and the first match wins, so a code listed in two
        // branches would go to the earlier one. For example, WECHAT_NO_PWD_PAY's code passes the
        // Alipay branch and returns an HBWXPayModule.
        return when {
            // Six Alipay-family codes, including the Huabei and no-password variants, all get the
            // same Alipay module.
            channel == PayTypeEnum.ALI_PAY.channelCode || channel == PayTypeEnum.HUABEI_PAY.channelCode || channel == PayTypeEnum.HUABEIPRE_PAY.channelCode || channel == PayTypeEnum.ALI_NO_PWD_PAY.channelCode || channel == PayTypeEnum.HUABEI_MONTH_PAY.channelCode || channel == PayTypeEnum.HUABEI_AUTO_PAY.channelCode -> {
                HBAliIPayModule(mActivity)
            }
            channel == PayTypeEnum.WECHAT_PAY.channelCode || channel == PayTypeEnum.WECHAT_NO_PWD_PAY.channelCode -> {
                HBWXPayModule(mActivity)
            }
            channel == PayTypeEnum.WECHAT_MINI_PROGRAM.channelCode || channel == PayTypeEnum.WECHAT_BAOFU_PAY.channelCode -> {
                HBWxMiniProgramPayModule(mActivity)
            }
            channel == PayTypeEnum.CMBC_BANK_PAY.channelCode || channel == PayTypeEnum.CMBC_BANK_INSTALLMENT_PAY.channelCode -> {
                HBCMBCPayModule(mActivity)
            }
            channel == PayTypeEnum.BOC_BANK_PAY.channelCode -> {
                HBBOCPayModule(mActivity)
            }
            channel == PayTypeEnum.CCB_RMB_PAY.channelCode -> {
                HBCCBRMBPayModule(mActivity)
            }

            channel == PayTypeEnum.CMB_PAY.channelCode -> {
                HBCMBPayModule(mActivity)
            }

            // Similar-looking bank codes are routed differently: CCB_DC_PAY goes to the DCEP
            // module, CCB_RMB_PAY above has its own module, and CCB_BANK_PAY below uses the common
            // module.
            channel == PayTypeEnum.BCM_RMB_PAY.channelCode || channel == PayTypeEnum.CCB_DC_PAY.channelCode -> {
                HbCommonDCEPPayModule(mActivity)
            }

            // The four balance codes are not told apart here and all resolve to one balance
            // module.
            channel == PayTypeEnum.BALANCE_PAY_020.channelCode ||channel == PayTypeEnum.ALL_BALANCE_PAY.channelCode||channel == PayTypeEnum.BALANCE_PAY_1601.channelCode || channel == PayTypeEnum.BALANCE_PAY.channelCode -> {
                HBBalancePayModule(mActivity)
            }

            // Six bank or wallet codes without a dedicated module share the common implementation.
            channel == PayTypeEnum.CCB_BANK_PAY.channelCode || channel == PayTypeEnum.ABC_BANK_PAY.channelCode || channel == PayTypeEnum.ABC_RMB_PAY.channelCode || channel == PayTypeEnum.SPDB_PAY.channelCode || channel == PayTypeEnum.CUQ_PAY.channelCode || channel == PayTypeEnum.PSBC_PAY.channelCode -> {
                HBCommonPayModule(mActivity)
            }
            channel == PayTypeEnum.ALI_MINI_PROGRAM.channelCode -> {
                HBAliMiniProgramPayModule(mActivity)
            }
            channel == PayTypeEnum.UMS_PP_PAY_ALI_MINI_PROGRAM.channelCode -> {
                HBUMSPPPayModule(mActivity)
            }
            else -> {
                // Unknown or unsupported channels return null rather than throwing.
                null
            }
        }
    }
}
