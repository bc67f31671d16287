/*
 * Gets a user's auth code for a partner in two steps that share one request type. getUserAuthCode
 * asks with authorize=false and either reports the code or tells the listener the user must first
 * allow it. Once the user allows it, requestAuthCode asks again with authorize=true. Both run in a
 * lazily created CoroutineSupport scope and answer only through their listeners.
 */
package com.cytavel.userbundle.business.auth

import android.app.Activity
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.networking.http.core.await
import com.cytavel.user.service.services.account.userinfo.listener.OnUserAuthCodeListener
import com.cytavel.userbundle.business.auth.listener.OnGetUserAuthCodeListener
import com.cytavel.userbundle.business.auth.model.UserAuthCodeRequest
import com.cytavel.userbundle.business.auth.model.UserAuthService
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** Asks the server for the user's auth code for a partner: looked up first, granted once the user allows it. */
class UserAuthInfoManager {
    private val coroutine by lazy { CoroutineSupport() }
    private var activity: Activity? = null

    fun attachActivity(activity: Activity) {
        this.activity = activity
    }

    fun getUserAuthCode(secretId: String, accessLevel: String, listener: OnGetUserAuthCodeListener) {
        coroutine.launch {
            val response = UserNetClient.create(UserAuthService::class.java)
                .getAuthCode(UserAuthCodeRequest(secretId, accessLevel, false)).await()
            // Order matters: a failed response reports its own code and message, only a successful
            // one is checked for needAuth, and otherwise code 0 carries the auth code, or an empty
            // string if none came back.
            when {
                !response.isSuccess -> listener.onResult(response.code, response.msg.orEmpty())
                response.data?.needAuth == true -> listener.onNeedAuth()
                else -> listener.onResult(0, response.data?.authCode.orEmpty())
            }
        }
    }

    /**
     * Sends authorize=true to say the user has just allowed the partner, so this path has no
     * needAuth branch.
     */
    fun requestAuthCode(secretId: String, accessLevel: String, listener: OnUserAuthCodeListener) {
        coroutine.launch {
            val response = UserNetClient.create(UserAuthService::class.java)
                .getAuthCode(UserAuthCodeRequest(secretId, accessLevel, true)).await()
            if (response.isSuccess) listener.onResult(0, response.data?.authCode.orEmpty())
            else listener.onResult(response.code, response.msg.orEmpty())
        }
    }
}
