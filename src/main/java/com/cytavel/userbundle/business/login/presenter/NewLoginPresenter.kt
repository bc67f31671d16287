package com.cytavel.userbundle.business.login.presenter

import android.content.Intent
import androidx.fragment.app.Fragment
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.login.model.entity.LoginStrategy

/** The login screen: picks the sign-in way (Alipay, carrier one-click or code) and signs in with Alipay. */
interface NewLoginPresenter : BasePresenter {
    fun handleIntent(intent: Intent)

    fun switchLoginStrategy(loginStrategy: LoginStrategy)

    /** From code sign-in to one-click and back. */
    fun resolveLoginStrategy(curLoginStrategy: LoginStrategy)

    fun onAliLogin(isAlEasyLogin: Boolean)

    fun onLoginCancel()

    fun goHomeIfFromTokenInvalid()

    interface View : ErrorMessageView, LoadingView, MessageView {
        /** Shows the fragment of [fragmentClass] in place of the one shown before. */
        fun getFragment(fragmentClass: Class<out Fragment>): Fragment

        fun finish()
    }
}
