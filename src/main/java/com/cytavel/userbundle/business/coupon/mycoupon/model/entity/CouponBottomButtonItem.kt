package com.cytavel.userbundle.business.coupon.mycoupon.model.entity

import java.io.Serializable

/** A button under the coupon list: actionUrl is a web page, or "card_exchange" for the exchange flow. */
data class CouponBottomButtonItem(
    var icon: String? = null,
    var name: String? = null,
    var detailText: String? = null,
    var actionUrl: String? = null,
    var navigationKey: String? = null
) : Serializable
