package com.cytavel.allpay.paycomponent.listener

/** The end of one aggregated payment. */
interface AggregateResultListener {
    fun onSuccess()

    fun onFail(code: Int, msg: String?)
}
