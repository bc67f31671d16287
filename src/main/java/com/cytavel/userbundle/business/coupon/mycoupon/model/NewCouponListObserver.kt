package com.cytavel.userbundle.business.coupon.mycoupon.model

import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.NewCouponListResult

/**
 * Hands one page's answer to the model's list, marked with the page asked for; a failed page goes
 * to the model's callback.
 */
class NewCouponListObserver(private val pageIndex: Int, private val model: NewCouponListModel) :
    ApiObserver<NewCouponListResult>() {

    override fun onApiSuccess(data: NewCouponListResult?) {
        val result = data ?: NewCouponListResult()
        result.curPageIndex = pageIndex
        model.getNewCouponList().value = result
    }

    override fun onApiFailed(code: Int, msg: String?) {
        model.callback?.requestErrorCallback()
    }

    override fun notLoginOrTokenInvalid() {
        model.callback?.requestErrorCallback()
    }
}
