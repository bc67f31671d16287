package com.cytavel.userbundle.config

/** Coupon list states sent as couponStatus: usable, used and expired. */
object WalletGlobalConfig {
    const val DEFAULT_COUPON_STATUS = 1
    const val COUPON_TYPE_USED = 2
    const val COUPON_TYPE_INVALID = 3
}
