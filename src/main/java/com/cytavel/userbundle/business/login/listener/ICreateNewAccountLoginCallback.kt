package com.cytavel.userbundle.business.login.listener

import com.cytavel.userbundle.business.login.model.entity.LoginInfo

/** A new account was made for the number (the old one could not be recovered) and signed in, or not. */
interface ICreateNewAccountLoginCallback {
    fun onCreateAccountSuccess(loginInfo: LoginInfo)

    fun onCreateAccountFailed(code: Int, errMsg: String)
}
