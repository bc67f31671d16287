/*
 * Holds the server's payment-type response: the channel list plus page-level signing, marketing
 * and merged-payment settings, read from JSON with unknown keys ignored.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class PayTypeData : Serializable {

    var defaultOpenAgreement: Boolean = false // 默认是否勾选签约代扣
    var defaultAutoPaySwitch: Boolean = false // 默认是否打开自动支付开关
    var signState: Boolean = false // 是否已签约当前业务类型代扣
    var sceneType: String? = null // 业务类型
    var channelList: List<PayTypeBean>? = null // 渠道列表
    var marketingActivityId: String = "" // 全局营销活动ID
    var marketingType: String = "" // 全局营销类型
    var activityDisplayText: String = "" // 显示文案
    var activityGuideText: String = ""
    var payButtonText: String = "" // 支付按钮
    var moreChannelTip: String? = "更多支付方式" // 更多渠道文案
    var extraInfos: Map<String, String>? = null // 额外信息集合
    var paySignOrderNo: String = "" // 支付 签约单号
    var hasActivityPop: Boolean = false // 是否展示营销弹窗
    var foldPromptTag: String? = "" // 折叠区域的prompt-tag
    var payProjectGuid: String? = "" // 支付项目标识
    var openCompose: Boolean = false // 是否开启合并支付
    var clientStyle: String? = "" // 支付端样式
    var reducedAmount: String? = "" // 单类订单优惠金额
    var realAmount: String? = "" // 单类订单优惠后支付金额（不包含 红包置换抵扣金额）
    var composeChannel: PayTypeBean? = null // 合并支付时，订单推荐的支付方式
    var composeSwitch: Boolean = false // 合并支付开关

    /**
     * Overwrites every channel's switchStates with defaultAutoPaySwitch and returns the same
     * instance so calls can be chained. A null channelList is left untouched.
     */
    fun fixSignSwitchStatus(): PayTypeData {
        channelList?.forEach {
            // 用全局默认开关同步各渠道的开关状态
            it.switchStates = defaultAutoPaySwitch
        }
        return this
    }

    /**
     * True only if at least one channel has supportAgreement set; a null or empty list gives
     * false.
     */
    fun hasSupportSignChannel() = channelList?.firstOrNull { it.supportAgreement } != null

    val isDefaultOpenSign: Boolean get() {
        return defaultOpenAgreement
    }

}
