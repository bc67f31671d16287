/*
 * Sets the contract between the SMS deletion screen and its presenter. The screen calls
 * sendCaptcha and later verifyMobileCode with the same mobile. The presenter answers through
 * View's loading, message and error hooks.
 */
package com.cytavel.userbundle.business.deleteaccount.check.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** Closing the account: an SMS code to its mobile, checked, then the delete. */
interface DeleteAccountPresenter : BasePresenter {
    fun sendCaptcha(mobile: String?)

    fun verifyMobileCode(mobile: String?, code: String)

    interface View : ErrorMessageView, LoadingView, LoadingMessageView, MessageView {
        // Signals that the code went out, so the screen can focus the input.
        fun onSendCaptchaSuccess()
    }
}
