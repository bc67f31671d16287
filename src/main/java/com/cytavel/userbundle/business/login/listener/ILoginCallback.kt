package com.cytavel.userbundle.business.login.listener

import com.cytavel.userbundle.business.login.model.entity.LoginStrategy

/** The login screen as its sign-in fragments see it. */
interface ILoginCallback {
    fun switchLoginStrategy(loginStrategy: LoginStrategy)

    /** The user closed the sign-in without signing in. */
    fun cancelLogin()

    fun closeLogin()

    /** The user closed this way of signing in. */
    fun onOtherLogin()
}
