/*
 * Declares the contract between a login screen and its presenter. The presenter reads launch
 * arguments, keeps a protocol-agreement flag, opens protocol pages, loads a list of login problems
 * and passes strategy switches to a login callback. The nested View adds icon and problem-list
 * updates to the error, loading, message and login-check callbacks it inherits.
 */
package com.cytavel.userbundle.business.login.allogin.presenter

import android.content.Context
import android.os.Bundle

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo
import com.cytavel.userbundle.business.login.check.ILoginCheck

interface AlLoginPresenterI : BasePresenter {
    fun releaseView()

    /**
     * Takes a Context because the implementation expects that same object to also act as the login
     * callback.
     */
    fun setLoginCallback(callback: Context?)

    fun readArguments(bundle: Bundle)

    fun openProtocolPage(url: String?)

    fun onLoginClick()

    fun showProtocol(platformType: String)

    fun getProtocolText(platformType: String): String

    fun loadLoginProblems()

    fun quickLogin()

    fun loginWithOther()

    fun normalLogin()

    fun toggleProtocolCheck()

    interface View : ErrorMessageView, LoadingView, MessageView, ILoginCheck.View {
        fun setProtocolIcon(resId: Int)

        fun showLoginProblems(loginProblems: List<ProblemInfo>)
    }
}
