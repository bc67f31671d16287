/*
 * Two view models that fetch coupons through CouponListService with RxJava, observe on the main
 * thread, and post each answer into LiveData. A success with null data becomes an empty result, so
 * observers can tell an empty list from a failure. Null means either a failed request or an
 * invalid sign-in. No paging state is kept here.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.CouponAllListRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.CouponListRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponAllResult
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponListResult
import com.cytavel.userbundle.business.coupon.mycoupon.model.service.CouponListService
import com.cytavel.userbundle.net.UserNetClient
import io.reactivex.android.schedulers.AndroidSchedulers

/** A legacy tab's coupon pages: each answer, or null for a failed page, goes to [couponList]. */
class CouponListModel : ViewModel() {
    /**
     * Declared nullable but always initialised and never reassigned, so callers only need the safe
     * call for the type.
     */
    val couponList: MutableLiveData<CouponListResult?>? = MutableLiveData()

    /**
     * The caller supplies the tab code and the page number. Each answer replaces the LiveData
     * value, so pages are not merged here.
     */
    fun loadCouponList(couponTabCode: Int, page: Int) {
        UserNetClient.create(CouponListService::class.java)
            .getCouponList(CouponListRequest(couponTabCode, page))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<CouponListResult>() {
                // For example, a success with data null posts an empty CouponListResult, not null.
                override fun onApiSuccess(data: CouponListResult?) { couponList?.value = data ?: CouponListResult() }
                override fun onApiFailed(code: Int, msg: String?) { couponList?.value = null }
                // A lost sign-in is reported the same way as a failure. This model starts no
                // sign-in of its own.
                override fun notLoginOrTokenInvalid() { couponList?.value = null }
            })
    }
}

/** Every coupon grouped by business, for the all-coupon tab; null when the request failed. */
class CouponAllListModel : ViewModel() {
    val couponAllData: MutableLiveData<CouponAllResult?>? = MutableLiveData()

    /**
     * Takes no paging arguments: one request returns every business group.
     */
    fun loadCouponAllList() {
        UserNetClient.create(CouponListService::class.java)
            .getCouponAllList(CouponAllListRequest())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<CouponAllResult>() {
                // A null success posts an empty CouponAllResult, so an empty tab is not mistaken
                // for a failed request.
                override fun onApiSuccess(data: CouponAllResult?) { couponAllData?.value = data ?: CouponAllResult() }
                override fun onApiFailed(code: Int, msg: String?) { couponAllData?.value = null }
                override fun notLoginOrTokenInvalid() { couponAllData?.value = null }
            })
    }
}
