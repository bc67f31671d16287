package com.cytavel.userbundle.business.login.check

import com.cytavel.userbundle.business.login.model.entity.LoginInfo

/**
 * What follows a successful sign-in: keep the account, tell the app, then close the login pages.
 * loginType: 1 code, 2 Alipay, 3 carrier one-click.
 */
interface ILoginCheck {

    fun onLoginSuccess(loginType: Int, loginInfo: LoginInfo?)

    fun check(loginType: Int, loginInfo: LoginInfo?) = onLoginSuccess(loginType, loginInfo)

    fun handleLogin(loginType: Int, loginInfo: LoginInfo?) = onLoginSuccess(loginType, loginInfo)

    fun checkLogin(loginType: Int, loginInfo: LoginInfo?) = onLoginSuccess(loginType, loginInfo)

    /** Runs once the login is done, in place of closing the view. */
    fun setFinishCallback(callback: () -> Unit)

    interface View {
        fun finish()
    }
}
