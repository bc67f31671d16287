// Stand-in for the Alipay sign-in/authorisation SDK wrapper (com.cytavel.alipayauth), not rebuilt.
package com.cytavel.alipayauth.model.entity

interface OnAliPayAuthListener {
    fun onAuthSuccess(authResult: AliAuthResultModel)

    fun onAuthFail(authResult: AliAuthResultModel)
}
