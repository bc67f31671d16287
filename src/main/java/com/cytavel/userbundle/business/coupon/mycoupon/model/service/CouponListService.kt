/*
 * Declares the coupon page's network calls: the tab list, the new and the legacy coupon lists, and
 * the buttons under each list. Each call is a POST whose body is its request model. Each returns
 * an RxJava Observable of a HiResponse, so the caller subscribes to run it. Every call here is
 * marked MustLogin.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model.service

import com.cytavel.networking.http.core.HiResponse
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.CouponBottomButtonRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.NewCouponBottomButtonRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.NewCouponListRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.TabItemRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponBottomButton
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponBottomButtonItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.NewCouponListResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.CouponAllListRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.CouponListRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponAllResult
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponListResult

interface CouponListService {

    /**
     * Legacy buttons come wrapped in a CouponBottomButton holder whose buttons list may be null.
     */
    @MustLogin
    @POST
    fun getBottomButtons(@Body request: CouponBottomButtonRequest): Observable<HiResponse<CouponBottomButton>>

    /**
     * The new list's buttons arrive as a bare list of items, without the holder used by the legacy
     * call.
     */
    @MustLogin
    @POST
    fun getNewBottomButtons(@Body request: NewCouponBottomButtonRequest): Observable<HiResponse<List<CouponBottomButtonItem>>>

    @MustLogin
    @POST
    fun getTabItem(@Body request: TabItemRequest): Observable<HiResponse<ArrayList<CouponTabItem>>>

    /**
     * Returns one page of coupons in a state; the sort and filter codes go as sent, and a null tab
     * code covers every tab.
     */
    @MustLogin
    @POST
    fun getNewCouponList(@Body request: NewCouponListRequest): Observable<HiResponse<NewCouponListResult>>

    /**
     * Returns one legacy page for a tab; when the tab is empty, couponStore carries the store
     * button to offer instead.
     */
    @MustLogin
    @POST
    fun getCouponList(@Body request: CouponListRequest): Observable<HiResponse<CouponListResult>>

    /**
     * Returns every coupon, grouped by business, in one response; the request has no page index.
     */
    @MustLogin
    @POST
    fun getCouponAllList(@Body request: CouponAllListRequest): Observable<HiResponse<CouponAllResult>>
}
