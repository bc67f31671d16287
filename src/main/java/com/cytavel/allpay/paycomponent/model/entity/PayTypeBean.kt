/*
 * Holds one payment channel entry, read from JSON with unknown keys ignored, and serves as a row
 * in a multi-type list. itemType tells a channel row from a discount row and is set through the
 * one-argument constructor. The computed properties sort a channel by its channelCode against
 * PayTypeEnum: Alipay-like, balance, or able to merge orders. isBalanceEnough and
 * isSupportComposePay each combine a flag from the server with a check on the client side. The
 * isCheck setter copies its value into selected.
 */
package com.cytavel.allpay.paycomponent.model.entity

import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytavel.allpay.utils.PayNumUtils
import java.io.Serializable
import java.math.BigDecimal
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class PayTypeBean : MultiItemEntity, Serializable {

    var payChannel: String?=""//渠道名称
    var channelCode: String?=""
    var checkFold: Boolean=false
    var icon: String?=""   //图标地址
    var number: Int=0      //订单数量（合并后，多单数量）
    var agreementText: String?=""  //协议描述
    var supportCompose: Boolean = false  //是否支持合并支付
    var phoneNum: String? =null//手机号
    var userName: String?=""    //用户名
    var path: String?="" //路由的path值
    var indirectAppId: String?="" // 间连渠道的appId
    var extension: HashMap<String, Any>? = null  // 渠道定制字段
    var subIconUrl: String?="" //描述信息的图标
    var accountBalance: String?="0"  // 账户余额
    var balanceEnough: Boolean?=null//余额是否充足
    var fqInfos: List<HuaBeiInfoBean>?=null//花呗分期信息
    var alipayOperationInfo: String?=null//支付宝运营配置信息
    var agreementChannelCode: String?=""//协议的渠道码
    var hasSubChannel: String?="N" //是否有子渠道("Y","N")
    var subChannelList: List<PayTypeBean>?=null //子渠道列表,
    var isSubChannelShow: Boolean=false //子渠道是否展开
    var signButtonTitle: String?="" // 开通签约的按钮描述
    var guidUseSettleBalTitle: String?="" // 引导使用余额标题
    var guidUseSettleBalText: String?="" //   引导使用余额文案
    var needGuidUseSettleBal: Boolean=false // 是否需要引导使用红包置换余额
    var supportAgreement: Boolean=false //是否返回支付渠道列表时，是否支持签约免密支付(余额支付不返回)
    var switchStates: Boolean=false  //该支付渠道的开关状态
    /**
     * Writing isCheck also sets selected, but writing selected directly leaves isCheck unchanged,
     * so the two can differ.
     */
    var isCheck: Boolean = false
        set(value) {
            field = value
            selected = value
        }
    var position: Int = 0
    var selected: Boolean = false
    // 微信是否支持分付
    var supportWxpayScore: Boolean = false

    // 订单整合相关
    var marketingActivityId: String = ""
    var marketingType: String = ""
    var activityDisplayText: String = ""
    var reducedAmount: String? = ""
    var realAmount: String? = ""
    var promptTag: String? = ""

    // 是否开启合并支付
    var composePaySwitch: Boolean? = null

    // 合并支付相关信息 start
    var composeMarketingActivityId: String = ""
    var composeMarketingType: String = ""
    var composeActivityDisplayText: String = ""
    var composeReducedAmount: String? = ""
    var composeRealAmount: String? = ""
    var composePayAmount: String? = ""
    var composePromptTag: String? = ""
    var composeIvSelected: Boolean = false
    var composeText: String? = ""
    var composeTotalRealAmount: String? = ""
    // 合并支付相关信息 end

    var agreementButtonModel: Int = SIGN_DOUBLE_BTN
    var agreementGuideText: String = ""

    /**
     * Defaults to a channel row; a discount row must pass PAY_TYPE_DISCOUNT to the one-argument
     * constructor.
     */
    override var itemType: Int = PAY_TYPE_ITEM

    companion object {

        const val SIGN_DOUBLE_BTN = 2

        const val SIGN_SINGLE_BTN = 1

        val PAY_TYPE_ITEM: Int = 1

        val PAY_TYPE_DISCOUNT: Int = 2

    }

    constructor(itemType: Int) {
        this.itemType = itemType
    }

    constructor()

    /**
     * Any non-empty indirectAppId counts as Alipay, whatever channelCode holds.
     */
    val isAliChannel: Boolean get() {
        return channelCode == PayTypeEnum.ALI_PAY.channelCode
                || channelCode == PayTypeEnum.UMS_PP_PAY_ALI_MINI_PROGRAM.channelCode
                || !TextUtils.isEmpty(indirectAppId)
    }

    val isBalanceChannel: Boolean get() {
        return channelCode == PayTypeEnum.BALANCE_PAY.channelCode
                || channelCode == PayTypeEnum.BALANCE_PAY_020.channelCode
                || channelCode == PayTypeEnum.BALANCE_PAY_1601.channelCode
    }

    /**
     * 当前渠道余额是否足够对应的支付方式正常需要选择的金额大小
     */
    fun isBalanceEnough(payMoney: String): Boolean {
        // 只需判断余额支付
        if (!isBalanceChannel) {
            return true
        } else {
            // 后台返回了余额是否充足时直接使用
            balanceEnough?.let {
                return it
            }
        }

        // A non-numeric amount is treated as not enough, so it never reaches the BigDecimal
        // parsing below.
        if (!PayNumUtils.isNumeric(payMoney)) {
            return false
        }

        try {
            val bigDecimalPayMoney = BigDecimal(payMoney)
            // A null balance counts as zero. For example, a balance of "10.00" against a payment
            // of "12.5" gives compareTo = -1, so the result is false, while equal amounts give
            // true.
            val bigDecimalAccountBalance = BigDecimal(accountBalance ?: "0")
            if (bigDecimalAccountBalance.compareTo(bigDecimalPayMoney) < 0) {
                return false
            }
        } catch (e: Exception) {
            // A balance that cannot be parsed also yields false rather than throwing.
            e.printStackTrace()
            return false
        }
        return true
    }

      /**
       * The server's supportCompose flag and the client's own table must both allow merged
       * payment.
       */
      val isSupportComposePay: Boolean get() {
         return supportCompose && appSupportComposePay()
    }

    /**
     * 客户端侧是否支持该渠道的合并支付
     */
    private fun appSupportComposePay(): Boolean {
        // Known channel codes defer to the supportCompose value in PayTypeEnum, regardless of
        // userName or indirectAppId.
        return when (channelCode) {
            PayTypeEnum.ALI_PAY.channelCode -> PayTypeEnum.ALI_PAY.supportCompose
            PayTypeEnum.WECHAT_PAY.channelCode -> PayTypeEnum.WECHAT_PAY.supportCompose
            PayTypeEnum.HUABEIPRE_PAY.channelCode -> PayTypeEnum.HUABEIPRE_PAY.supportCompose
            PayTypeEnum.CUQ_PAY.channelCode -> PayTypeEnum.CUQ_PAY.supportCompose
            PayTypeEnum.CCB_BANK_PAY.channelCode -> PayTypeEnum.CCB_BANK_PAY.supportCompose
            PayTypeEnum.CMB_PAY.channelCode -> PayTypeEnum.CMB_PAY.supportCompose
            PayTypeEnum.UMS_PP_PAY_ALI_MINI_PROGRAM.channelCode -> PayTypeEnum.UMS_PP_PAY_ALI_MINI_PROGRAM.supportCompose
            else -> {
                // Any other channel counts as supported when at least one of userName or
                // indirectAppId is non-empty. For example, a null userName with an indirectAppId
                // of "x" gives true.
                !(userName.isNullOrEmpty() && indirectAppId.isNullOrEmpty())
            }
        }
    }
}
