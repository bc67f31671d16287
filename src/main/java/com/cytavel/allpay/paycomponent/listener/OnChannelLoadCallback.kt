package com.cytavel.allpay.paycomponent.listener

import com.cytavel.allpay.paycomponent.model.entity.PayTypeData

/** The channel list of a pay channel view arrived or failed. */
interface OnChannelLoadCallback {
    fun onSuccess(data: PayTypeData?)
    fun onFail(code: Int, msg: String)
}
