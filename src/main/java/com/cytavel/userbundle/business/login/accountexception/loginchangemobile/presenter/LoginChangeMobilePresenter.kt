package com.cytavel.userbundle.business.login.accountexception.loginchangemobile.presenter

import android.content.Intent
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** Account recovery, last step: a new phone number, its SMS code, then rebind and sign in. */
interface LoginChangeMobilePresenter : BasePresenter {
    /** Seconds of the resend countdown gone by; 0 when no countdown runs. */
    fun getTickCount(): Int
    fun readIntentExtras(intent: Intent)
    fun onPhoneSubmit(phone: String?)
    fun onConfirmClick(phone: String?, code: String?)

    interface View : ErrorMessageView, LoadingView, LoadingMessageView, MessageView {
        fun showCountdown(text: String)
        fun resetCodeButton()
    }
}
