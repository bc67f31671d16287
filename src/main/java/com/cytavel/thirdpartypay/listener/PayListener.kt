/*
 * Outcome of a payment: success with its data, or an error code and message.
 */
package com.cytavel.thirdpartypay.listener

interface PayListener<in T> {
    fun onSuccess(data: T)

    fun onFailed(errorCode: Int, errorMessage: String)
}
