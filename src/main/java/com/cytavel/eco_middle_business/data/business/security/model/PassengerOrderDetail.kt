package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * 乘客订单详情 model
 * @property allowSendMsg Int? 是否允许发送短信
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PassengerOrderDetail(
    var orderGuid: String = "",
    //虚拟手机号
    var virtualMobile: String? = null,
    //乘客guid
    var passengerId: String? = "",
    //订单状态
    var status: Int = -1,
    //下单时间
    var createTime: String? = "",
    //是否已确认司机
    var hasReceiveOrder: Boolean? = false,
    //取消信息
    var cancel: EcoCancelInfo? = null,
    //自动取消时间
    var autoCancelTime: String? = "",
    //免取消费提示
    var blameTips: String? = "",
    //骑行距离
    var distance: Int? = -1,
    //乘客真实姓名
    var paxName: String = "",
    //订单是否已过期
    var orderIsExpired: Boolean? = false,
    //是否允许发送短信
    var allowSendMsg: Int? = -1,
    //是否需要同步司机位置
    var needSyncDriverPosition: Boolean? = false,
    //起点信息
    var startPosition: EcoAddrInfo? = null,
    //终点信息
    var endPosition: EcoAddrInfo? = null,
    //订单费用信息
    var priceInfo: EcoPaxPriceInfo? = null,
    //司机信息
    var driverInfo: EcoDriverInfo? = null,
    //是否已评论
    var commented: Boolean? = false,
    //评论内容
    var comment: EcoCommentinfo? = null,
    //后付费地址
    var postPayUrl: String? = "",
    //是否为后付费订单
    var hasPostPay: Int? = -1,
    //是否已支付后付费订单
    var hasPayPostOrder: Int? = -1,
    //是否同意后付费
    var agreePay: Boolean = false,
    //是否展示环中续guid
    var hzGuid: Boolean = false,
    //环中续类型
    var hzGuidType: String? = "",
    //骑行预支付状态
    var freePayStatus: Int? = -1,
    //骑行预支付金额
    var payAmount: Int? = -1,
    //是否预支付
    var prePayFlag: Boolean = false,
    //未支付自动取消时间
    var autoCancelUnpaidTime: Long = -1L,
    //订单等待应答时间
    var waitReceiveOrderTime: Int = -1,
    //订单最大等待应答时间
    var maxWaitReceiveTime: Int = -1,
    //骑行副标题
    var ridingSubTitle: String? = "",
    //司机到达时间戳
    var driverArrivedTime: Long = -1L,
    //取消免责时间
    var cancelNoBlameTime: Long = -1L,
    //预订单状态
    var preOrderStatus: Int = -1,
    //支付副标题
    var paySubTitle: String = "",
    //支付主标题
    var payMainTitle: String = "",
) : Serializable
