/*
 * Bridges the shared Alipay contract to this module. auth fetches a signed order from the platform
 * gateway, hands it to the Alipay SDK manager, and answers the caller from the grant listener.
 * startAuth registers a one-shot callback with the shared real-name result holder and then
 * launches the Alipay real-name flow.
 */
package com.cytavel.userbundle.remote.service.alipayauth

import android.app.Activity
import android.content.Context
import com.cytavel.alipayauth.model.entity.AliAuthResultModel
import com.cytavel.alipayauth.model.entity.AliPayAuthInfo
import com.cytavel.alipayauth.model.entity.OnAliPayAuthListener
import com.cytavel.alipayauth.provider.AliAuthManager
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.networking.http.core.await
import com.cytavel.user.service.services.alipayauth.IAliPayAuthService
import com.cytavel.user.service.services.alipayauth.model.AuthInfo
import com.cytavel.user.service.services.alipayauth.model.AutonymInfo
import com.cytavel.user.service.services.alipayauth.model.CertScope
import com.cytavel.userbundle.business.autonym.system.shortcut.AlipayAutonym
import com.cytavel.userbundle.business.login.datasource.LoginService
import com.cytavel.userbundle.hybrid.CertAuthCallback
import com.cytavel.userbundle.hybrid.CertAuthCallbackInstance
import com.cytavel.userbundle.business.login.model.api.AuthAction
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** The user module's IAliPayAuthService: the signed order from the server, then Alipay's grant. */
class AliPayAuthServiceImpl : IAliPayAuthService {

    override fun auth(context: Context, scope: CertScope, callback: (Int, AuthInfo?) -> Unit) {
        CoroutineSupport().launch {
            val response = UserNetClient.create(LoginService::class.java).getAliAuthInfo(AuthAction()).await()
            val order = response.data?.infoStr
            // A failed call and a missing or empty order both end here, with the response's own
            // code and no AuthInfo.
            if (!response.isSuccess || order.isNullOrEmpty()) {
                callback(response.code, null)
                return@launch
            }
            AliAuthManager(context).apply {
                setIAuthGrantListener(object : OnAliPayAuthListener {
                    // A successful grant always reports 0 together with the grant's auth code.
                    override fun onAuthSuccess(authResult: AliAuthResultModel) = callback(0, AuthInfo(authResult.authCode))

                    // resultStatus is a string, so a null or non-numeric status becomes -1.
                    override fun onAuthFail(authResult: AliAuthResultModel) = callback(authResult.resultStatus?.toIntOrNull() ?: -1, null)
                })
            }.startAuth(AliPayAuthInfo().apply { orderInfo = order })
        }
    }

    /** The Alipay real-name flow; the callback gets 0 with certStatus 1 when it passed, else the flow's status. */
    fun startAuth(context: Context, scope: String?, desUrl: String?, callback: (Int, AutonymInfo?) -> Unit) {
        // setCallback also resets certStatus to -1 and message to null, so the callback does not
        // report the outcome of an earlier check.
        val instance = CertAuthCallbackInstance.getInstance()
        instance.setCallback(CertAuthCallback {
            // The code passed on is the raw certStatus, and AutonymInfo gets 1 only when
            // certStatus is 0. For example, certStatus 2 gives code 2 and AutonymInfo(0).
            callback(instance.certStatus, AutonymInfo(if (instance.certStatus == 0) 1 else 0))
        })
        AlipayAutonym(context as Activity, scope, desUrl = desUrl, callbackKey = null).startAuthFlow()
    }
}
