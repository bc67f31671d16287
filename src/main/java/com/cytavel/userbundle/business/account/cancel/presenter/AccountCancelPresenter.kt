package com.cytavel.userbundle.business.account.cancel.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** Cancelling an account while signed out: its phone number, then the cancel request. */
interface AccountCancelPresenter : BasePresenter {
    fun onConfirmClick(phone: String)

    interface View : ErrorMessageView, LoadingView, MessageView {
        /** The request was taken. */
        fun onCancelFinished()
    }
}
