package com.cytavel.eco_middle_business.data.business.security.model

import java.io.Serializable

/**
 * 乘客端详情价格
 */
class EcoPaxPriceInfo(
    var paxFeeNoPool: Int = 0,

    /**
     * 里程费用
     */
    var mileageFee: Int = 0,

    var timeFee: Int = 0,
    var amountFee: Int = 0,
    var thanksFee: Int = 0,
    var couponFee: Int = 0,
    var ruleUrl: String? = "",

    /**
     * 路桥费
     */
    var tollRule: String? = "",
) : Serializable
