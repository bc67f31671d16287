/*
 * A coupon's corner label: its corner name plus a VIP name and type.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model.entity

import java.io.Serializable

data class CouponCornerInfo(
    var cornerName: String? = null,
    var vipName: String? = null,
    var vipType: Int? = null
) : Serializable
