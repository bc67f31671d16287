/*
 * Declares the contract for setting a first security password. setPsw takes the typed text, and
 * View shows or hides a rule error, shows loading and messages, and finishes the screen.
 */
package com.cytavel.userbundle.business.securitypsw.set.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** Setting the account's security password: checked, encrypted, then sent. */
interface SetUserSecurityPSWPresenter : BasePresenter {
    fun setPsw(pswText: String?)

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun showInputError(text: String)

        fun setInputErrorVisible(visible: Boolean)

        fun finish()
    }
}
