/*
 * Entry point for the pre-cashier: one call hands dialog display to PreCashierDialogHelper, the
 * other fetches the pay-type list and reports the channel to preselect. The fetch builds its
 * request with PreCashierDataHelper and turns a successful response into a result with
 * buildChannelResult. The success, login-failure and API-failure callbacks each call
 * onResultAction with either a built result, null, or the fixed default channel data.
 */
package com.cytavel.allpay.precashier

import android.app.Activity
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.PayComponetService
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean
import com.cytavel.allpay.paycomponent.model.entity.PayTypeData
import com.cytavel.allpay.precashier.entity.PreCashierChannelDataResult
import com.cytavel.allpay.precashier.entity.PreCashierDialogRequest
import com.cytavel.allpay.precashier.entity.PreCashierRequest
import com.cytavel.allpay.precashier.helper.PreCashierDataHelper
import com.cytavel.allpay.precashier.helper.PreCashierDialogHelper
import com.cytavel.networking.http.core.callback.ApiObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PreCashier {

    /**
     * 预收银弹窗
     *
     * @param context                             上下文
     * @param preCashierDialogRequest             入参
     * @param onResultAction                      回调action, 结果可能为空
     */
    fun showPreCashierDialog(
        context: Activity,
        preCashierDialogRequest: PreCashierDialogRequest,
        onResultAction: (PayTypeBean?) -> Unit
    ) {
        PreCashierDialogHelper().show(context, preCashierDialogRequest, onResultAction)
    }

    /**
     * 获取预收银渠道
     *
     * @param context                             上下文
     * @param preCashierRequest                   入参
     * @param onResultAction                      回调action, 结果可能为空
     */
    fun getPreCashierChannelData(
        context: Activity,
        preCashierRequest: PreCashierRequest,
        onResultAction: (PreCashierChannelDataResult?) -> Unit,
    ) {
        // The request runs on the IO scheduler and callbacks are observed on the main thread, so
        // onResultAction is called on the main thread.
        HelloAllPayNetClient.create(PayComponetService::class.java)
            .getPayTypeList(PreCashierDataHelper.buildPayTypeListRequest(context, preCashierRequest))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiObserver<PayTypeData>() {

                override fun onApiSuccess(payTypeData: PayTypeData) {
                    super.onApiSuccess(payTypeData)
                    // A missing or empty channel list yields null rather than defaults; a
                    // non-empty list can still give null when buildChannelResult finds no channel
                    // to select.
                    if (payTypeData.channelList.isNullOrEmpty()) {
                        onResultAction(null)
                        return
                    }
                    onResultAction(
                        PreCashierDataHelper.buildChannelResult(
                            context,
                            preCashierRequest.amount,
                            payTypeData
                        )
                    )
                }

                override fun notLoginOrTokenInvalid() {
                    super.notLoginOrTokenInvalid()
                    // A login or token problem falls back to the default channel data instead of
                    // null.
                    onResultAction(PreCashierDataHelper.getDefaultChannelData())
                }

                override fun onApiFailed(code: Int, msg: String?) {
                    super.onApiFailed(code, msg)
                    onResultAction(
                        if (4005 == code) {
                            null
                        } else {
                            PreCashierDataHelper.getDefaultChannelData()
                        }
                    )
                }


            })
    }
}
