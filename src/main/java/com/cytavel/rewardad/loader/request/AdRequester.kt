package com.cytavel.rewardad.loader.request

import com.cytavel.rewardad.AdSlot
import com.cytavel.rewardad.configs.module.SDKType
import com.cytavel.rewardad.loader.result.SuccessResult

/** One ad request for a slot; each request is its own key. */
class ReqInfo(val adSlot: AdSlot)

interface IOnAdRequestListener {
    fun onReqStart(reqInfo: ReqInfo)
    fun onReqSuccess(reqInfo: ReqInfo, successResult: SuccessResult)
    fun onReqFailed(reqInfo: ReqInfo, sdkType: SDKType, code: Int, message: String?)
    /** The ad of a successful request is cached and ready to show. */
    fun onReqComplete(reqInfo: ReqInfo)
}

/** Runs a request through its own callbacks: request() starts it with onReqStart. */
open class AdRequester : IOnAdRequestListener {
    fun request(reqInfo: ReqInfo) {
        onReqStart(reqInfo)
    }

    override fun onReqStart(reqInfo: ReqInfo) {}

    override fun onReqSuccess(reqInfo: ReqInfo, successResult: SuccessResult) {}

    override fun onReqFailed(reqInfo: ReqInfo, sdkType: SDKType, code: Int, message: String?) {}

    override fun onReqComplete(reqInfo: ReqInfo) {}
}
