package com.cytavel.userbundle.business.coupon.mycoupon.myinterface

/** Asks the coupon page to switch to the tab of [businessName] (the all-coupon list's "show more"). */
interface ToTabCallback {
    fun onClickToTab(businessName: String)
}
