package com.cytavel.allpay.paycomponent.helper

import com.cytavel.allpay.sign.OnSignResultListener

/** A sign result passed on to the two functions the balance-sign dialog was given. */
class ReallyStartSignListener(private val onSuccess: () -> Unit, private val onFailed: (Int, String) -> Unit) :
    OnSignResultListener {
    override fun onSuccess() = onSuccess.invoke()

    override fun onFail(code: Int, msg: String) = onFailed(code, msg)
}
