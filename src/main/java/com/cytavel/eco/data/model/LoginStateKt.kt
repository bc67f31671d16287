/*
 * Reads and clears the stored user token and exposes login and logout broadcasts as a Flow. Each
 * collector of loginState gets its own receiver, which is registered with the local broadcast
 * manager and removed when collection ends.
 */
@file:JvmName("LoginStateKt")

package com.cytavel.eco.data.model

import android.content.IntentFilter
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.eco.EcoAppContext
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * 清除token
 */
fun clearToken() {
    val dbAccessor = DBAccessor.getInstance().getUserAccessor()
    dbAccessor.clearToken()
}

/**
 * 是否登录
 */
fun isLogin(): Boolean {
    val dbAccessor = DBAccessor.getInstance().getUserAccessor()
    // TextUtils.isEmpty treats null as empty, so a null or empty token counts as logged out.
    return !TextUtils.isEmpty(dbAccessor.getToken())
}

/**
 * 获取登录状态
 */
val loginState: Flow<LoginState>
    get() = callbackFlow {

        val onLoginOrOutListener = object : LoginOrOutReceiver.OnLoginOrOutListener {
            override fun onLoginSuccess() {
                // trySend does not suspend inside the broadcast callback, and its result is
                // ignored, so an event is lost if the channel cannot take it.
                trySend(LoginState.Login)
            }

            override fun onLogoutSuccess() {
                trySend(LoginState.Logout)
            }
        }

        val loginOrOutReceiver = LoginOrOutReceiver()

        loginOrOutReceiver.setOnLoginOrOutListener(onLoginOrOutListener)

        // The receiver is registered only when the application context is available.
        EcoAppContext.getApplication()?.let { context ->
            LocalBroadcastManager.getInstance(context).apply {
                registerReceiver(loginOrOutReceiver,
                        IntentFilter().apply {
                            addAction("com.cytavel.login.action")
                            addAction("com.cytavel.logout.action")
                        })
                awaitClose { unregisterReceiver(loginOrOutReceiver) }
            }
        }
    }
