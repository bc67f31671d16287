package com.cytavel.userbundle.business.coupon.mycoupon.queryenum

/** Sort orders of the coupon list, sent by code. */
enum class SortTypeEnum(val code: String) {
    GRANT_TIME("GRANT_TIME"),
    EXPIRE_TIME("EXPIRE_TIME")
}
