/*
 * Wraps one page of coupons with a last-page flag and store details; curPageIndex starts at 1.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model.entity

import java.io.Serializable

data class NewCouponListResult(
    var myUserCouponDTOList: ArrayList<NewCouponBean>? = null,
    var lastPage: Boolean? = false,
    var styleUrl: String? = "",
    var couponStore: CouponStoreBean? = null
) : Serializable{

    //客户端维护的当前页码，不参与 equals/hashCode/copy
    var curPageIndex = 1

}
