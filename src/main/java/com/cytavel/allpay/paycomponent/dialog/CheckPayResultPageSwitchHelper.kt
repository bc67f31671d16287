/*
 * Queries the pay-result switch for a list of business trade numbers while a loading dialog is
 * shown, and reports the outcome through onSuccess or onFailed. The request runs on the io
 * scheduler and its callbacks run on the Android main thread. Each callback first checks whether
 * the activity is finishing or destroyed, so callbacks are skipped for a closing screen. The
 * dialog is created fresh for each query and kept in loadingDialog until a callback dismisses it.
 */
package com.cytavel.allpay.paycomponent.dialog

import android.app.Activity
import com.cytavel.allpay.base.dialog.PayLoading
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.PayComponetService
import com.cytavel.allpay.paycomponent.model.api.GetPayResultSwitchRequest
import com.cytavel.allpay.paycomponent.model.entity.PayResultData
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class CheckPayResultPageSwitchHelper constructor(private var activity: Activity) {

    /**
     * Overwritten on each queryPayResultSwitch call and dismissed by whichever API callback ends
     * the request.
     */
    private var loadingDialog: PayLoading? = null

    private fun isActivityDestroyedOrFinishing(activity: Activity): Boolean {
        return activity.isDestroyed || activity.isFinishing
    }

    fun queryPayResultSwitch(businessTradeNos: ArrayList<String>, onSuccess: (PayResultData) -> Unit,
                             onFailed: (code: Int, msg: String?) -> Unit) {
        // Both a failed array conversion and an empty list end in onFailed(-9999, "") without
        // showing the dialog or sending a request.
        val array = try {
            businessTradeNos.toTypedArray()
        } catch (e: Exception) {
            null
        }
        if (array.isNullOrEmpty()) {
            onFailed(-9999, "")
            return
        }
        loadingDialog = PayLoading(activity)
        loadingDialog?.showLoading()
        HelloAllPayNetClient
            .getService(PayComponetService::class.java)
            .getPayResultSwitch(GetPayResultSwitchRequest().apply { this.businessTradeNos = array })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<PayResultData>() {
                override fun onApiSuccess(data: PayResultData) {
                    super.onApiSuccess(data)
                    // Once the activity is finishing or destroyed, the result is dropped: the
                    // dialog is dismissed if the activity still exists and no callback runs.
                    if (isActivityDestroyedOrFinishing(activity)) {
                        if (!activity.isDestroyed) loadingDialog?.dismissLoading()
                        return
                    }
                    loadingDialog?.dismissLoading()
                    onSuccess(data)
                }

                // Token failures are reported as code -1002 with a fixed message; if the activity
                // is finishing or destroyed, this returns before dismissing the dialog or calling
                // onFailed.
                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    if (isActivityDestroyedOrFinishing(activity)) return
                    loadingDialog?.dismissLoading()
                    onFailed(-1002, "用户未登录")
                }

                // The server's code and message reach onFailed unchanged, after the same activity
                // check.
                override fun onApiFailed(code: Int, msg: String?) {
                    super.onApiFailed(code, msg)
                    if (isActivityDestroyedOrFinishing(activity)) return
                    loadingDialog?.dismissLoading()
                    onFailed(code, msg)
                }
            })
    }
}
