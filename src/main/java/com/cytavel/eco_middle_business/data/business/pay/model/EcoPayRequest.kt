/*
 * Request model for the hitch.passenger.pay.prePaymentOrder action, describing the payment of a
 * passenger order with optional coupon or coupon-package details and a password-free flag.
 */
package com.cytavel.eco_middle_business.data.business.pay.model

import com.cytavel.eco.data.model.EcoApiModel
import com.cytavel.networking.http.core.ActionValue
import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * ignoreUnknown makes Jackson skip JSON properties this class lacks instead of failing
 * deserialization.
 */
@ActionValue("hitch.passenger.pay.prePaymentOrder")
@JsonIgnoreProperties(ignoreUnknown = true)
class EcoPayRequest : EcoApiModel() {
    // 乘客订单GUID（默认""）
    var paxOrderGuid: String = ""

    // 默认""
    var skuId: String = ""

    // 默认""
    var couponGuid: String = ""

    // 默认0
    var couponOriginalPrice: Int = 0

    // 默认0
    var couponSalePrice: Int = 0

    // 默认0
    var discount: Int = 0

    // 默认""
    var couponBatch: String = ""

    // 默认""
    var amount: String = ""

    // 默认1
    var paymentType: Int = 1

    // 券包来源，默认""
    var couponPackSource: String = ""

    // 默认-1
    var couponPackageProsAndCons: Int = -1

    // 使用券包开关
    var useCouponPackage: Boolean = false

    /**
     * Unlike every other field here, this defaults to null rather than an empty or numeric value.
     */
    var paySubject: String? = null

    // 是否是免密支付
    var freePay: Boolean = false
}
