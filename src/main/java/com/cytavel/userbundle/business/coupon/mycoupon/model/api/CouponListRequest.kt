package com.cytavel.userbundle.business.coupon.mycoupon.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** One page (from 1) of a tab's usable coupons. */
@ActionValue("user.coupon.list")
class CouponListRequest(var couponTabCode: Int = 0, var pageIndex: Int = 1) : BaseApiModel()

/** Every usable coupon, grouped by business. */
@ActionValue("user.coupon.allList")
class CouponAllListRequest : BaseApiModel()
