// Stand-in for the Alipay sign-in/authorisation SDK wrapper (com.cytavel.alipayauth), not rebuilt:
// there is no Alipay here, so every authorisation answers "not granted" (status 6001, no auth code).
package com.cytavel.alipayauth.provider

import android.content.Context
import com.cytavel.alipayauth.model.entity.AliAuthResultModel
import com.cytavel.alipayauth.model.entity.AliPayAuthInfo
import com.cytavel.alipayauth.model.entity.OnAliPayAuthListener

class AliAuthManager(private val context: Context) {

    private var listener: OnAliPayAuthListener? = null

    fun setIAuthGrantListener(listener: OnAliPayAuthListener?) {
        this.listener = listener
    }

    fun startAuth(info: AliPayAuthInfo) {
        listener?.onAuthFail(AliAuthResultModel(NOT_GRANTED))
    }

    companion object {
        const val NOT_GRANTED = "6001"
    }
}
