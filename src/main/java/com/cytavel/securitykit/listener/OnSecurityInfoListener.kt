/*
 * Receives the outcome of one encryptText call: a result, or an error.
 */
package com.cytavel.securitykit.listener

import com.cytavel.securitykit.model.entity.SecurityInfo

interface OnSecurityInfoListener {
    fun onSuccess(data: SecurityInfo)

    fun onFail(errorCode: Int, errorMsg: String?)
}
