package com.cytavel.userbundle.business.coupon.mycoupon.model.entity

import java.io.Serializable

/** The coupon store offered when a tab has no coupons: its button text (and line under it) and page. */
data class CouponStoreBean(var buttonText: String? = null, var url: String? = null, var buttonDesc: String? = null) : Serializable
