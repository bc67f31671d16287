/*
 * Holds what a driver needs to know about one passenger on a shared trip: identity, order and
 * carpool status, pickup and drop-off points, penalty and payment flags, rating and voice prompts.
 * Jackson 1 fills it from JSON, and Serializable lets the object be passed as a whole. Every
 * constructor parameter has a default, so Kotlin also generates a no-argument constructor. Jackson
 * can then create an empty instance and set each var property.
 */
package com.cytavel.eco_middle_business.data.business.driver.model

import com.cytavel.eco_middle_business.data.business.evaluate.model.EvaluateInfo
import org.codehaus.jackson.annotate.JsonIgnoreProperties
import java.io.Serializable

/**
 * Setting ignoreUnknown means extra JSON fields are skipped instead of failing the read. Fields
 * missing from the JSON keep their defaults, but an explicit JSON null replaces the default on
 * nullable properties, so callers must null-check those. paxConfirmJourneyOutTime is a String, so
 * the flag is compared as text such as "false", not as a Boolean. Java serialization also writes
 * RouteAidListNewBean, OrderAddress, EvaluateInfo and PopupInfoBean, so when they are non-null
 * they must be Serializable too.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverPaxJourney(
        var routeAidList: List<String>? = arrayListOf(),
        var routeAidListNew: List<RouteAidListNewBean>? = arrayListOf(),
        var arrivalDestination: Boolean?=false,
        var paxConfirmJourneyOutTime:String?= "false",

        var passengerId: String = "", //乘客id
        var passengerGuid: String = "", //乘客guid
        var passengerJourneyGuid: String = "", // 乘客行程id
        var name: String = "", //乘客名称
        var avatar: String? = "",//乘客头像
        var avatarIndex: Int? = 0, //乘客头像索引
        var sex: Int? = 0, //乘客性别
        var rating: String? = "", //乘客评分
        var orderStatus: Int = 0, // 订单状态
        var poolStatus: String? = "",// 拼车状态
        var planStartTime: String? = "", //预约用车时间
        var replayTime: String? = "",
        var passengerCount: Int = 0, //乘车人数
        var orderIsExpired: Boolean? = false, //是否已过期
        var distance: Int = 0, //距离乘客的距离
        var cancelType: Int? = 0,
        var cancelReason: String? = "",
        var cancelBlameTips: String? = "",
        var lateBlame: Int? = 0, //迟到惩罚
        var blamed: Boolean? = false,
        var payBlamed: Boolean? = false,
        var cancelBlamed: Boolean? = false,
        var commented: Boolean = false, // 是否评价过乘客
        var countdown: Int? = 0,
        var noLateTime: String? = "", // 免迟到期限
        var hasTransferOilFee: Boolean? = false,
        var transferDelayInterval: Int? = 0, // 转账等待间隔
        var transferDelayIntervaltip: String? = "", // 弹窗文案
        var startPosition: OrderAddress? = null, // 上车点
        var endPosition: OrderAddress? = null, // 下车点
        var commentContent: List<String>? = arrayListOf(),// 乘客评语
        var comment: EvaluateInfo? = null, // 乘客评价
        var virtualMobile: String? = "",// 虚拟号
        var phoneTail: String? = "",// 手机尾号
        var allowSendMsg: Int? = 0,// 是否允许发送短信
        var hasPostPay: Int? = 0, // 是否有后付费权限
        var autoEndBeforeTime: Long? = 0,
        var completed: Boolean = false, // 是否已完单
        var orderTimes: Double? = 0.0,
        var prePayPriorityStatus: Double? = 0.0,
        var agreePay: Boolean? = false, //是否已同意预支付
        var needUnpaidReminder: Boolean? = false,
        var postPayAutoConfirm: Boolean? = false,
        var popupInfo: PopupInfoBean? = null,
        var fraudTransferDelayText: String? = "",
        var recoverPaymentType: Int? = 0,
        var instantType: String? = "",
        var needSyncPaxPosition:Boolean? = false, // 是否同步乘客位置
        var receiveType: Int? = 0,
        var cityCode: String? = "",
        var cityName: String? = "",
        var lateVoiceText: String? = "",
        var preLateVoiceText: String? = "",
        var arrivalEndVoiceText: String? = "",
        var arrivalStartTime: String? = "",
        var oilFeeArriveTime: Long? = 0,
        var oilFeeArriveText: String? = ""
) : Serializable
