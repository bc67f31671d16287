package com.cytavel.userbundle.business.coupon.mycoupon.model.entity

import java.io.Serializable
import java.math.BigDecimal

/**
 * A coupon of the legacy lists. The amount shows as [amount] off above [couponThreshold], or, for a
 * discount coupon (couponCalculateType or couponType 2), [discount] capped at [maxDiscountAmount].
 * usePort: 1 the app, 2 Alipay, 3 WeChat. propertyType 5 (and the history tab 2) are code coupons,
 * copied rather than opened; activityType -99 shows the code. Dates are "yyyy-MM-dd".
 */
class CouponItem(
    var guid: String? = null, var name: String? = null, var couponName: String? = null,
    var businessName: String? = null, var cornerName: String? = null, var logo: String? = null,
    var amount: BigDecimal? = null, var couponThreshold: BigDecimal? = null,
    var discount: BigDecimal? = null, var maxDiscountAmount: BigDecimal? = null,
    var couponCalculateType: Int = 0, var couponType: Int = 0, var propertyType: Int = 0,
    var usePort: Int = 0, var activityType: Int = 0, var activityPrompt: String? = null,
    var couponCode: String? = null, var targetUrl: String? = null, var desc: String? = null,
    var startTime: String? = null, var startDate: String? = null,
    var validDate: String? = null, var endDate: String? = null, var expireNotifyWords: String? = null,
    var isFreeOrderCoupon: Boolean = false, var isUsable: Boolean = true
) : Serializable {
    /** The coupon's place in the list shown, from 1. */
    var _indexView: Int? = null
    /** Whether its rules are shown in full. */
    var expand: Boolean = false

    val couponNameSafely: String get() = couponName ?: name ?: ""
}

/** The coupon's business fields for tracking; null when it has none. */
fun CouponItem.getBusinessInfo(): Map<String, String>? {
    val info = HashMap<String, String>()
    businessName?.let { info["businessName"] = it }
    guid?.let { info["couponGuid"] = it }
    return info.takeIf { it.isNotEmpty() }
}

/** One page of a tab's coupons; [couponStore] is offered when the tab is empty. */
class CouponListResult(
    var coupons: List<CouponItem>? = null, var couponStore: CouponStoreBean? = null, var lastPage: Boolean = false
)

/** Every coupon, grouped by business. */
class CouponAllResult(var groups: List<CouponAllListResultItem>? = null, var couponStore: CouponStoreBean? = null)

/** A business's coupons and how many it holds. */
class CouponAllListResultItem(
    var businessName: String? = null, var size: Int? = null, var coupons: ArrayList<CouponItem>? = null
)
