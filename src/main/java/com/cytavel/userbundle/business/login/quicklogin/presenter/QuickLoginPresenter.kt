package com.cytavel.userbundle.business.login.quicklogin.presenter

import android.content.Context
import android.os.Bundle
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo

/** Carrier one-click sign-in with the number the carrier offers; Alipay and code sign-in are the other ways. */
interface QuickLoginPresenter : BasePresenter {
    fun onBackToLogin()

    fun attachLoginCallback(context: Context?)

    fun readBundleArgs(bundle: Bundle)

    /** Opens the terms of the carrier [platformType] (CMCC, CUCC, CTCC). */
    fun showProtocolStatus(platformType: String)

    fun onOneClickLogin(mobile: String?, id: String?)

    fun getProtocolText(platformType: String): String

    fun onDismiss()

    fun onSwitchNumber()

    fun releaseView()

    fun openProtocolDetail()

    fun toggleProtocol()

    fun onAliLoginClick()

    fun onLoginProblems()

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun setProtocolCheckIcon(resId: Int)

        fun showLoginProblems(loginProblems: MutableList<ProblemInfo>)

        fun setLoginButtonEnabled(enabled: Boolean)

        fun finish()
    }
}
