package com.cytavel.userbundle.business.login.voicecode

import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.changemobile.bindmobile.IChangeBindMobile

/** The voice-code page: the call is asked for, then the code signs in or rebinds the number. */
interface VoiceCodePresenter : BasePresenter {
    fun sendVoiceCode()

    fun login(verCode: String?)

    /** [type]: 1 binds the new number, 2 checks the old one, any other signs in. */
    fun submitByType(verCode: String?, token: String?, extra: String?, type: Int)

    fun openNoCaptchaPage()

    interface View : IChangeBindMobile.View, LoadingMessageView {
        fun onVoiceCodeSent()

        fun resetState()
    }
}
