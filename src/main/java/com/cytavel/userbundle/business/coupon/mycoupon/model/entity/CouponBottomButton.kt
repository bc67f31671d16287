package com.cytavel.userbundle.business.coupon.mycoupon.model.entity

import java.io.Serializable

/** The legacy list's bottom buttons. */
data class CouponBottomButton(var buttons: ArrayList<CouponBottomButtonItem>? = null) : Serializable
