package com.cytavel.userbundle.business.wallet.withhold.couponsort.model.entity

/** One coupon ordering rule: its type and the text shown for it. */
data class SortRule(var type: Int = 0, var info: String? = null)

/** The user's coupon sort setting: expiring coupons first, then the rules in order. */
data class SortRuleBean(
    var useExpiringPriority: Boolean = false,
    var orderingRuleList: List<SortRule>? = null
)
