/*
 * Declares how the code sign-in fragment and its presenter talk: the fragment forwards taps, key
 * events, input length and focus, and the swipe result, and the presenter answers only through
 * View, which adds phone, agreement, problem-list and swipe-captcha calls to the shared error,
 * loading and message views.
 */
package com.cytavel.userbundle.business.login.normallogin.presenter

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo

/** Code sign-in: phone number, agreement, swipe/image captcha, then the SMS code page. */
interface NormalLoginPresenter : BasePresenter {
    /** [context] is the login screen (an ILoginCallback). */
    fun attachLoginCallback(context: Context?)

    fun returnToNormalLogin()
    fun toggleProtocolCheck()
    fun onSwitchLoginStrategy()
    fun onAccountRetrieveClick()
    fun onAliLoginClick()
    fun onSendCodeClick()
    fun onLoginProblemsClick()
    fun openProtocolPage(userProtocolType: String?)
    fun onEmptyAction()
    fun onCancel()
    fun onKeyEvent(event: KeyEvent?)
    /**
     * Gets only the length of what was typed; the number itself reaches the presenter as the phone
     * of onGetVerificationCode.
     */
    fun onInputChanged(length: Int)
    fun onInputFocusChanged(hasFocus: Boolean)
    fun onGetVerificationCode(phone: String)
    fun resetInputState()
    fun restoreState(bundle: Bundle)
    fun verifySwipeCaptcha(type: Int)

    interface View : ErrorMessageView, LoadingView, LoadingMessageView, MessageView {
        fun finish()
        fun setPhoneNumber(phoneNumber: String)
        fun showLoginProblems(loginProblems: MutableList<ProblemInfo>)
        fun setProtocolCheckIcon(iconId: Int)
        // Takes the same three values, in the same order, as the success callback of
        // SwipeCaptchaManager.getSwipeCaptcha: background, sliding piece, and the piece's top
        // offset.
        fun showSwipeCaptcha(bgBitmap: Bitmap, swipeBitmap: Bitmap, offsetY: Int)
        fun dismissSwipeCaptcha()
        fun onReset()
        fun onSwipeCaptchaResult(success: Boolean, message: String)
    }
}
