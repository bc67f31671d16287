package com.cytavel.userbundle.business.vip.refactory.rightdetail.model

/** The coupons a right's gift holds: the packages, how many coupons, and the page that lists them. */
class CouponListEntity(var couponPackages: ArrayList<CouponEntity>? = null, var couponCount: Int = 0, var url: String? = null)
