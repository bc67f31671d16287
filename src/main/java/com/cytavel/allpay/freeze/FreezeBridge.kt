/*
 * Asks the backend to set up a freeze authorization and then completes it through a payment
 * module. startFreeze copies each field of freezeModel into a FreezeRequest and calls the freeze
 * endpoint on an IO thread. It handles the reply on the main thread. For channel "106", the
 * returned freezeParams go to doAliFreeze, which runs pay module type 2 and forwards its success
 * or failure to listener. Every other channel, and any empty response, is reported as a -1001
 * failure.
 */
package com.cytavel.allpay.freeze

import android.app.Activity

import com.cytavel.allpay.agentpay.HBAllPayModuleFactory
import com.cytavel.allpay.agentpay.listener.IAllPayListener
import com.cytavel.allpay.freeze.model.api.FreezeRequest
import com.cytavel.allpay.freeze.model.api.FreezeResponse
import com.cytavel.allpay.net.HelloAllPayNetClient
import com.cytavel.allpay.paycomponent.PayComponetService
import com.cytavel.allpay.paycomponent.listener.AggregateResultListener
import com.cytavel.networking.http.core.callback.ApiObserver

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FreezeBridge(var freezeModel: FreezeModel, var listener: AggregateResultListener? = null) {

    /**
     * 开始授权
     */
    fun startFreeze(context: Activity) {
        // The qualified this@FreezeBridge is needed because FreezeRequest has its own freezeModel
        // field, which would otherwise shadow the bridge's.
        val request = FreezeRequest().apply {
            this.freezeOrderVoucherNo = this@FreezeBridge.freezeModel.freezeOrderVoucherNo
            this.channelCode = this@FreezeBridge.freezeModel.channelCode
            this.freezeAmount = this@FreezeBridge.freezeModel.freezeAmount
            this.freezeModel = this@FreezeBridge.freezeModel.freezeModel
            this.adCode = this@FreezeBridge.freezeModel.adCode
            this.cityCode = this@FreezeBridge.freezeModel.cityCode
        }
        HelloAllPayNetClient.getService(PayComponetService::class.java)
            .freeze(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : ApiObserver<FreezeResponse>() {
                override fun onApiSuccess(data: FreezeResponse?) {
                    data?.let {
                        // The when value is Unit for "106", and for other channels it is Unit only
                        // if listener exists; it is null when listener is null.
                        val success = when (request.channelCode) {
                            "106" -> {
                                doAliFreeze(context, it.freezeParams)
                            }
                            else -> {
                                listener?.onFail(-1001, "不支持的渠道")
                            }
                        }
                        // Example: channel "106" gives Unit and returns here. A null data object
                        // skips the block and falls through to the "授权失败" failure.
                        if (success != null) {
                            return
                        }
                    }
                    listener?.onFail(-1001, "授权失败")
                }

                override fun onApiFailed(code: Int, msg: String?) {
                    listener?.onFail(code, msg)
                }
            })
    }

    /**
     * 支付宝冻结授权
     */
    private fun doAliFreeze(activity: Activity, freezeParams: String?) {
        // Module type 2 receives the freeze parameters as its pay parameters, and its callbacks
        // are mapped onto the AggregateResultListener.
        HBAllPayModuleFactory.getPayCoreModule(2, activity)
            .apply {
                setParams(freezeParams)
                setListener(object : IAllPayListener {
                    override fun onSuccess(msg: String) {
                        this@FreezeBridge.listener?.onSuccess()
                    }

                    override fun onFailed(errorCode: Int, errorMsg: String) {
                        this@FreezeBridge.listener?.onFail(errorCode, errorMsg)
                    }
                })
            }.run {
                // doPay runs last, so the params and listener are already in place when the
                // payment starts.
                this.doPay()
            }
    }
}
