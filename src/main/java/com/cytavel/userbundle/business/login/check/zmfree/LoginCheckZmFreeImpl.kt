package com.cytavel.userbundle.business.login.check.zmfree

import android.content.Context
import android.text.TextUtils
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.networking.http.core.callback.ApiCallback
import com.cytavel.userbundle.business.login.check.LoginCheckImpl
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.utils.UserUtils

/**
 * Sign-in with the Zhima deposit-free offer: when the answer carries a deposit-free result (its
 * page), that page opens before the sign-in finishes.
 */
class LoginCheckZmFreeImpl(context: Context, callback: ApiCallback?) : LoginCheckImpl(context, callback) {

    override fun afterLogin(loginType: Int, loginInfo: LoginInfo) {
        if (UserUtils.needZmFree(loginInfo)) checkZmFree(loginType, loginInfo.zmxyFreeResult, loginInfo) else finish()
    }

    /** Opens the deposit-free page of [zmxyFreeResult] when it is one, then finishes. */
    fun checkZmFree(loginType: Int, zmxyFreeResult: String?, loginInfo: LoginInfo?) {
        if (!TextUtils.isEmpty(zmxyFreeResult) && zmxyFreeResult!!.startsWith("http")) {
            WebStarter.from(context).setUrl(zmxyFreeResult).start()
        }
        finish()
    }
}
