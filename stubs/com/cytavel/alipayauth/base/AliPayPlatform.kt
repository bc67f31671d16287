// Stand-in for the Alipay sign-in/authorisation SDK wrapper (com.cytavel.alipayauth), not rebuilt:
// there is no Alipay here, so every authorisation answers "not granted" (6001).
package com.cytavel.alipayauth.base

import android.content.Context
import com.cytavel.alipayauth.model.entity.AliAuthResultModel
import com.cytavel.alipayauth.model.entity.AliPayAuthInfo
import com.cytavel.thirdpartyauth.listener.AuthListener

open class AliPayPlatform {
    open fun startAuth(context: Context, info: AliPayAuthInfo, listener: AuthListener<AliAuthResultModel>) {
        listener.onFailed("6001", "")
    }
}
