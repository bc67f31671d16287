/*
 * Sets the contract for deleting an account while signed out. fetchLogoffHint fills the rules
 * hint. A swipe captcha is started either by mobile or by encrypted uid, and the matching delete
 * call is then made. Each delete gets a listener that hears whether the slide passed.
 */
package com.cytavel.userbundle.business.deleteaccount.rule.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.deleteaccount.listener.OnOfflineDeleteSwipeCaptchaListener

/** Closing an account while signed out: the rules' hint, a swipe captcha, then the delete. */
interface OfflineDeleteAccountCheckInitPresenter : BasePresenter {
    fun fetchLogoffHint()

    fun startSwipeCaptcha(mobile: String?, authToken: String?)

    fun startSwipeCaptchaForUid(mobile: String?, encryptUid: String?, authToken: String?)

    fun deleteAccountWithCaptcha(mobile: String?, authToken: String?, captcha: Int, swipeCaptchaListener: OnOfflineDeleteSwipeCaptchaListener)

    /**
     * The uid path also carries scenes and the token, matching DeleteAccountAction's offline
     * fields.
     */
    fun deleteAccountByUid(mobile: String?, encryptUid: String?, formatToken: String?, scenes: Int, captcha: Int,
                           swipeCaptchaListener: OnOfflineDeleteSwipeCaptchaListener)

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun showHint(hint: String)
    }
}
