/*
 * Fetches one page of the coupon list for a given status, tab, sort and filter choice. The result
 * goes to NewCouponListObserver, which is given the page index and this model. The callback field
 * only stores a RequestCallback that the caller supplies.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.NewCouponListRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.NewCouponListResult
import com.cytavel.userbundle.business.coupon.mycoupon.model.service.CouponListService
import com.cytavel.userbundle.net.UserNetClient

import io.reactivex.android.schedulers.AndroidSchedulers

class NewCouponListModel : ViewModel() {
    private var list = MutableLiveData<NewCouponListResult>()
    var callback: RequestCallback? = null

    fun getNewCouponList(): MutableLiveData<NewCouponListResult> {
        return list
    }

    /**
     * Nullable tab code, sort and filter lists are passed into the request unchanged. The
     * parameters are logged before the call is made.
     */
    fun loadNewCouponList(couponStatus: Int, couponTabCode: Int?, sortTypeList: List<String>?, filterTypeList: List<String>?, pageIndex: Int) {

        HiLogger.log("devtag","-loadNewCouponList status: $couponStatus code: $couponTabCode pageIndex: $pageIndex")
        UserNetClient
                .create(CouponListService::class.java)
                .getNewCouponList(NewCouponListRequest(couponStatus, couponTabCode, sortTypeList, filterTypeList, pageIndex))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(NewCouponListObserver(pageIndex, this))
    }

    /**
     * Hook for reporting a failed request. Nothing in this class calls it.
     */
    interface RequestCallback {
        fun requestErrorCallback()
    }

}
