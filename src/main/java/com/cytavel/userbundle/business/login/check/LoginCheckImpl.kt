package com.cytavel.userbundle.business.login.check

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.networking.http.core.FetchProxy
import com.cytavel.networking.http.core.callback.ApiCallback
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.userbundle.config.UserCacheConfig
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.utils.UserUtils

/**
 * Keeps a signed-in account (stored record, request token), marks the app as signed in once, tells
 * the app with the local login broadcast, then finishes: the finish callback when one is set, else
 * the view. A record without a token is not a sign-in and is left alone.
 */
open class LoginCheckImpl private constructor(
    protected val context: Context,
    private val view: ILoginCheck.View?,
    private val callback: ApiCallback?
) : ILoginCheck {

    constructor(context: Context, view: ILoginCheck.View?) : this(context, view, null)

    constructor(context: Context, callback: ApiCallback?) : this(context, null, callback)

    private var finishCallback: (() -> Unit)? = null

    override fun setFinishCallback(callback: () -> Unit) {
        finishCallback = callback
    }

    override fun onLoginSuccess(loginType: Int, loginInfo: LoginInfo?) {
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.token)) return
        if (callback?.isDestroy == true) return
        UserUtils.saveLoginInfo(context, loginInfo)
        FetchProxy.config.authInfo.token = loginInfo.token
        FetchProxy.config.authInfo.ticket = loginInfo.ticket
        SPHandle.getInstance(context, UserCacheConfig.SP_HELLO_BIKE_APP).putBoolean(UserCacheConfig.IS_APP_NOT_FIRST_LOGIN, true)
        UserUtils.bindUserGuid(context, EmptyUtils.nullToEmpty(loginInfo.guid), "__login")
        HiUBT.getInstance().track(CustomUbtEvent("usr_login_success", "usr").putBusinessInfo("loginType", loginType))
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(LoginOrOutReceiver.ACTION_LOGIN))
        afterLogin(loginType, loginInfo)
    }

    /** The last step of a sign-in; [LoginCheckZmFreeImpl] puts the deposit-free offer before it. */
    protected open fun afterLogin(loginType: Int, loginInfo: LoginInfo) = finish()

    protected fun finish() {
        val finish = finishCallback
        if (finish != null) finish() else view?.finish()
    }
}
