package com.cytavel.userbundle.business.wallet.home.model.entity

import java.io.Serializable
import java.math.BigDecimal

/**
 * One coupon of the wallet's coupon strip. couponType 1 and 3 show [amount] (3 with its
 * [couponThreshold]), 2 shows [discount] (0 = free, capped at [maxDiscountAmount]); propertyType 5 is a third-party code coupon.
 */
data class CouponBean(
    var batchCode: String? = null,
    var couponCode: String? = null,
    var couponName: String? = null,
    var couponType: Int = 0,
    var propertyType: Int = 0,
    var amount: BigDecimal? = null,
    var discount: BigDecimal? = null,
    var maxDiscountAmount: BigDecimal? = null,
    var couponThreshold: BigDecimal? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var expireNotifyWords: String? = null,
    var cornerName: String? = null,
    var logo: String? = null,
    var targetUrl: String? = null
) : Serializable
