package com.cytavel.eco_middle_business.data.business.driver.model

import java.io.Serializable

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * @describe:司机进行中订单对象
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class DriverProcessingInfo(
    var driverJourneyGuid: String = "",
    var orderStatus: Int = 0, //订单状态
    var planStartTime: String = "", //计划出发时间
    var poolStatus: Int? = 0,
    var passengerJourneyGuid: String? = "",
    var passengerId: String? = "",
    var startShortAddr: String = "",
    var startLongAddr: String = "",
    var startCityCode: String? = "",
    var startCityName: String? = "",
    var endShortAddr: String = "",
    var endLongAddr: String = "",
    var endCityCode: String? = "",
    var endCityName: String? = "",
    var cancelType: Int? = 0, //单子是怎么取消的
    var needPayBlamed: Boolean = false, //是否需要支付违约金，如果是，则携带待支付的违约金
    var blameAmount: Int? = 0,  //待支付的违约金
    var hasMoreMatchOrder: Boolean = false,  //  是否有待接单
    var prePay: Boolean = false,  //  预下单
    var journeyType: Int? = 0,  //  订单业务类型
) : Serializable
