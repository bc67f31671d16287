/*
 * Serializable coupon tab holding a name and code, which default to null and -1.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model.entity

import java.io.Serializable

data class CouponTabItem(var couponTabName: String? = null,
                         var couponTabCode: Int = -1) : Serializable
