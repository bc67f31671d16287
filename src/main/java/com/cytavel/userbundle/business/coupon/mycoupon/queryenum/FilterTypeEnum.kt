package com.cytavel.userbundle.business.coupon.mycoupon.queryenum

/** Filters of the coupon list, sent by code. */
enum class FilterTypeEnum(val code: String) {
    FREE_COUPON("FREE_COUPON"),
    BUY_COUPON("BUY_COUPON")
}
