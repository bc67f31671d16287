package com.cytavel.support.router.intercepter

import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter
import com.sankuai.waimai.router.core.UriCallback
import com.sankuai.waimai.router.core.UriInterceptor
import com.sankuai.waimai.router.core.UriRequest

/**
 * Lets a route through only for a signed-in user: otherwise the sign-in screen opens and the route
 * goes on once the user signs in, or ends with [CODE_NOT_LOGIN] when the sign-in is cancelled or
 * fails (or there is no account service to sign in with).
 */
class LoginInterceptor : UriInterceptor {

    override fun intercept(request: UriRequest, callback: UriCallback) {
        val accountService = HelloRouter.getService(IAccountService::class.java)
        if (accountService == null) {
            callback.onComplete(CODE_NOT_LOGIN)
            return
        }
        if (accountService.isLogin) {
            callback.onNext()
            return
        }
        accountService.registerObserver(object : IAccountService.Observer {
            private fun done(next: Boolean) {
                accountService.unregisterObserver(this)
                if (next) callback.onNext() else callback.onComplete(CODE_NOT_LOGIN)
            }

            override fun onLoginSuccess() = done(true)

            override fun onLoginFailure() = done(false)

            override fun onLoginCancel() = done(false)

            override fun onLogout() {}
        })
        accountService.startLogin(request.context)
    }

    companion object {
        /** The route was stopped: nobody signed in (WMRouter's forbidden code). */
        const val CODE_NOT_LOGIN = 403
    }
}
