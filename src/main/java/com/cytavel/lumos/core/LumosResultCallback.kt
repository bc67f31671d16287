package com.cytavel.lumos.core

/** The answer to a Lumos action: its data, or an error code and message. */
interface LumosResultCallback<D> {
    fun onSuccess(data: D?)

    fun onError(errorCode: String?, errorMsg: String?)
}
