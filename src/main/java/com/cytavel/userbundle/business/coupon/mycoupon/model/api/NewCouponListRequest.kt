package com.cytavel.userbundle.business.coupon.mycoupon.model.api

import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel

/** One page (from 1) of the coupons in a state, for a tab (null: every tab), sorted and filtered. */
@ActionValue("user.coupon.newList")
class NewCouponListRequest(
    var couponStatus: Int = 0,
    var couponTabCode: Int? = null,
    var sortTypeList: List<String>? = null,
    var filterTypeList: List<String>? = null,
    var pageIndex: Int = 1
) : BaseApiModel()
