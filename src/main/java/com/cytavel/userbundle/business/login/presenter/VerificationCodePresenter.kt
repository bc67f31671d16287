/*
 * Declares how the SMS code page and its presenter talk: the page forwards code entry, resend,
 * voice-code and slide events, and the presenter drives the countdown, captcha dialog and code
 * field back through View, which also extends IChangeBindMobile.View.
 */
package com.cytavel.userbundle.business.login.presenter

import android.graphics.Bitmap
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.changemobile.bindmobile.IChangeBindMobile

/** The SMS code page: resend (behind the captchas), voice code, and signing in or rebinding with the code. */
interface VerificationCodePresenter : BasePresenter {
    fun codeNotReceived()
    /**
     * xOffset is the slide distance in pixels, the same value
     * SwipeCaptchaManager.checkSwipeCaptcha sends to the server as xOffset.
     */
    fun checkSwipeCaptcha(xOffset: Int)
    fun refreshSwipeCaptcha()
    fun resendVerificationCode()
    fun login(verCode: String)

    /** [fromType] which flow the page serves (VerificationCodePresenterImpl.FORM_*). */
    fun onCodeInputFinished(code: String, encryptUid: String, helloMobile: String, aliMobile: String, fromType: Int)
    fun sendVoiceCode()

    interface View : IChangeBindMobile.View, ErrorMessageView, LoadingView, LoadingMessageView, MessageView {
        // Takes the same bitmaps and offset, in the same order, as
        // NormalLoginPresenter.View.showSwipeCaptcha.
        fun showSwipeCaptcha(bgBitmap: Bitmap, swipeBitmap: Bitmap, offsetY: Int)
        fun showSwipeError(show: Boolean, message: String)
        fun startCountdown()
        fun enableSendCode()
        fun hideCaptchaDialog()
        fun clearCodeInput()
    }
}
