/*
 * Holds one coupon's fields as a mutable Serializable data class; every property has a default, so
 * it can be built with no arguments, and couponStatus and order start at -1.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model.entity

import java.io.Serializable

/**
 * The generated equals and hashCode compare all 21 constructor properties.
 */
data class NewCouponBean(
    var guid: String? = "",
    var batchCode: String? = "",
    var propertyType: String? = "",
    var businessName: String? = "",
    var name: String? = "",
    var couponType: String? = "",
    var promoValue: String? = "",
    var unitName: String? = "",
    var useLimitInfo: ArrayList<String>? = null,
    var effectiveTimeInfo: String? = "",
    var expireTimeStamp: Long? = null,
    var desc: String? = "",
    var targetUrl: String? = "",
    var couponCornerInfo: CouponCornerInfo? = null,
    var logo: String? = "",
    var couponCode: String? = "",
    var couponStatus: Int? = -1,
    var styleUrl:String = "",
    var businessTabName:String = "",
    var businessKeyName:String = "",
    var order:Int = -1
) : Serializable
