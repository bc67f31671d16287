package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * A missing hasPostPay reads as -1, which matches neither 0 nor 1, so it stays unknown. A missing
 * journeyType reads as 4. Because this class is Serializable, the address fields must be
 * serializable too.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class PaxProcessingInfo(
    /**
     * 订单Guid
     */
    var orderGuid: String = "",
    /**
     * 预计上车时间
     */
    var planStartTime: String = "",
    /**
     * 订单状态	0 待出发 1已出发 2已结束
     */
    var status: Int = 0,
    /**
     * 起点
     */
    var startPosition: EcoAddrInfo? = null,
    /**
     * 终点
     */
    var endPosition: EcoAddrInfo? = null,

    var showRedPoint: Boolean = false,
    /**
     * 是否后付费	0 否 1 是
     */
    var hasPostPay: Int = -1,
    /**
     * 是否需要预支付	0 否 1 是
     */
    var prePayFlag: Int = 0,
    /**
     * 行程类型	1 接机 2 接站 3 接人 4 特惠快车
     */
    var journeyType: Int = 4,

    var driverName: String? = "",    // 司机名
    var vehiclePlateNum: String? = "" // 车牌号

) : Serializable
