package com.cytavel.userbundle.business.wallet.home.model.entity

import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponStoreBean
import java.io.Serializable

/** The wallet's coupon module: how many coupons the user holds, the first of them, and the coupon store. */
data class WalletCoupon(
    var couponCount: Int = 0,
    var couponList: ArrayList<CouponBean>? = null,
    var couponStore: CouponStoreBean? = null
) : Serializable
