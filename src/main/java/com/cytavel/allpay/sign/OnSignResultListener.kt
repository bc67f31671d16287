package com.cytavel.allpay.sign

/** The end of one sign (no-password agreement) flow. */
interface OnSignResultListener {
    fun onSuccess()

    fun onFail(code: Int, msg: String)
}
