/*
 * Holds the coupon tab list and two sets of bottom buttons as LiveData for the screen to observe,
 * and fetches each from CouponListService through UserNetClient. Each load method builds the
 * service, sends its own request and switches to the main thread before it writes its LiveData.
 * The three loads share no state and may be called in any order. They differ on failure: tabs fall
 * back to one default tab, the old buttons become null, and the new buttons keep their previous
 * value.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.cytavel.networking.http.core.callback.ApiObserver
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.CouponBottomButtonRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.NewCouponBottomButtonRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.api.TabItemRequest
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponBottomButton
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponBottomButtonItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.service.CouponListService
import com.cytavel.userbundle.net.UserNetClient

import io.reactivex.android.schedulers.AndroidSchedulers

class CouponTabModel : ViewModel() {
    private val list = MutableLiveData<ArrayList<CouponTabItem>>()
    private val buttons = MutableLiveData<CouponBottomButton>()
    private val newButtons = MutableLiveData<List<CouponBottomButtonItem>>()
    /**
     * Default tab with code 100, used only as the failure result of loadTabItem.
     */
    private val couponTabItem = CouponTabItem("全部券", 100)

    /**
     * The getters hand out the MutableLiveData itself, so callers can observe it and also write to
     * it.
     */
    fun getCouponTabItems(): MutableLiveData<ArrayList<CouponTabItem>> {
        return list
    }

    fun getCouponBottomButton(): MutableLiveData<CouponBottomButton> {
        return buttons
    }

    fun getNewCouponBottomButton(): MutableLiveData<List<CouponBottomButtonItem>> {
        return newButtons
    }

    fun loadCouponBottomButton() {
        UserNetClient
                .create(CouponListService::class.java)
                .getBottomButtons(CouponBottomButtonRequest())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<CouponBottomButton>() {
                    override fun onApiFailed(code: Int, msg: String?) {
                        super.onApiFailed(code, msg)
                        // Posting null tells observers the load failed, so observers of
                        // getCouponBottomButton must handle a null value.
                        buttons.value = null
                    }

                    override fun onApiSuccess(data: CouponBottomButton) {
                        super.onApiSuccess(data)
                        buttons.value = data
                    }
                })
    }

    fun loadNewCouponBottomButton() {
        UserNetClient
                .create(CouponListService::class.java)
                .getNewBottomButtons(NewCouponBottomButtonRequest())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<List<CouponBottomButtonItem>>() {
                    // No value is posted here, so on failure observers keep whatever button list
                    // they last received.
                    override fun onApiFailed(code: Int, msg: String?) {
                        super.onApiFailed(code, msg)
                    }

                    override fun onApiSuccess(data: List<CouponBottomButtonItem>) {
                        super.onApiSuccess(data)
                        newButtons.value = data
                    }
                })
    }

    fun loadTabItem() {
        UserNetClient
                .create(CouponListService::class.java)
                .getTabItem(TabItemRequest())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ApiObserver<ArrayList<CouponTabItem>>() {
                    override fun onApiFailed(code: Int, msg: String?) {
                        super.onApiFailed(code, msg)
                        // Fall back to a single "all coupons" tab
                        list.value = arrayListOf(couponTabItem)
                    }

                    // A successful response replaces the whole tab list, even when it is empty.
                    override fun onApiSuccess(data: ArrayList<CouponTabItem>) {
                        super.onApiSuccess(data)
                        list.value = data
                    }
                })
    }

}
