/*
 * Drives the forgotten-security-password screen. sendVerifyCode asks for an SMS code, and only on
 * success starts a 60-second countdown. The countdown reports each remaining second to the view
 * and resets the code button at the end. retrievePassword checks the new password with
 * SecurityPSWMatcherUtil, encrypts it with HelloSecurityKit, then sends the mobile, code and
 * cipher text; on success the view finishes with the mobile as its result. The countdown and its
 * timer are the only state kept across calls, and the timer is cancelled in onDestroy.
 */
package com.cytavel.userbundle.business.securitypsw.retrieve.presenter

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.securitykit.HelloSecurityKit
import com.cytavel.securitykit.listener.OnSecurityInfoListener
import com.cytavel.securitykit.model.entity.SecurityInfo
import com.cytavel.userbundle.business.securitypsw.datesource.UserSecurityPSWService
import com.cytavel.userbundle.business.securitypsw.model.api.RetrieveSecurityPSWAction
import com.cytavel.userbundle.business.securitypsw.model.api.SecurityPSWCodeAction
import com.cytavel.userbundle.business.securitypsw.model.entity.SecurityPSWMatchStatus
import com.cytavel.userbundle.business.securitypsw.utils.SecurityPSWMatcherUtil
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** A forgotten security password: an SMS code to the account's phone, then a new password (encrypted). */
interface RetrievePasswordPresenter : BasePresenter {
    /** Seconds left before another code may be asked for; 0 when one may. */
    fun getCountdownSeconds(): Int

    fun sendVerifyCode(mobile: String)

    fun onPasswordChanged(password: String)

    fun retrievePassword(mobile: String, code: String, password: String)

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun showCountdown(text: String)

        fun resetGetCodeButton()

        fun finishWithResult(intent: Intent)

        fun showInputError(text: String)

        fun setInputErrorVisible(visible: Boolean)
    }
}

class RetrievePasswordPresenterImpl(context: Context, private val view: RetrievePasswordPresenter.View) :
    AbstractPresenter(context, view), RetrievePasswordPresenter {

    private var countdownSeconds = 0
    private var timer: CountDownTimer? = null
    /**
     * A getter, so each access builds the service anew through UserNetClient.
     */
    private val service get() = UserNetClient.create(UserSecurityPSWService::class.java)

    override fun getCountdownSeconds() = countdownSeconds

    override fun sendVerifyCode(mobile: String) {
        view.showLoading()
        coroutine.launch {
            val result = service.sendSecurityPSWCode(SecurityPSWCodeAction(mobile)).await(this@RetrievePasswordPresenterImpl)
            view.hideLoading()
            // A failed request starts no countdown, so countdownSeconds stays 0 and the user may
            // ask again at once.
            if (result.isSuccess) startCountdown()
        }
    }

    private fun startCountdown() {
        timer = object : CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up to whole seconds. 59001 ms left gives (59001+999)/1000 = 60, and 58500
                // gives 59. Because a tick always has some time left, the display shows at least 1
                // before onFinish.
                countdownSeconds = ((millisUntilFinished + 999) / 1000).toInt()
                view.showCountdown(getString(R.string.user_string_security_psw_code_countdown, countdownSeconds))
            }

            override fun onFinish() {
                // Goes back to 0 so that getCountdownSeconds reports a new code may be asked for.
                countdownSeconds = 0
                view.resetGetCodeButton()
            }
        }.start()
    }

    /**
     * Maps a broken rule to its message resource; 0 stands for SUCCESS.
     */
    private fun passwordError(password: String) = when (SecurityPSWMatcherUtil.mathPSW(password)) {
        SecurityPSWMatchStatus.LENGTH_ERROR -> R.string.user_string_security_psw_input_length_error_text
        SecurityPSWMatchStatus.NUM_LETTERS_ERROR -> R.string.user_string_security_psw_input_error_text
        SecurityPSWMatchStatus.CONTENT_ERROR -> R.string.user_string_security_psw_input_content_error_text
        else -> 0
    }

    /**
     * Any edit hides the error that retrievePassword may have shown.
     */
    override fun onPasswordChanged(password: String) = view.setInputErrorVisible(false)

    override fun retrievePassword(mobile: String, code: String, password: String) {
        val error = passwordError(password)
        // A broken rule stops here, with no loading and no network call. For example, "abcdefgh"
        // shows the letters-and-digits message.
        if (error != 0) return view.showInputError(getString(error))
        view.showLoading()
        HelloSecurityKit(context).encryptText(password, object : OnSecurityInfoListener {
            override fun onSuccess(data: SecurityInfo) {
                coroutine.launch {
                    // firstOrNull sends a null password when the kit returns no cipher text.
                    val result = service.retrieveSecurityPSW(RetrieveSecurityPSWAction(mobile, code, data.encryptList.firstOrNull(), data.kToken))
                        .await(this@RetrievePasswordPresenterImpl)
                    view.hideLoading()
                    // Only success finishes the screen; the result Intent carries the mobile under
                    // "mobile".
                    if (result.isSuccess) view.finishWithResult(Intent().putExtra("mobile", mobile))
                }
            }

            override fun onFail(errorCode: Int, errorMsg: String?) {
                view.hideLoading()
                // An encryption failure shows the kit's message, or the generic failure string,
                // and sends no request.
                view.showMessage(errorMsg ?: getString(R.string.user_string_security_psw_set_fail))
            }
        })
    }

    override fun onDestroy() {
        // Stops further ticks, which would otherwise keep calling the view after the screen is
        // gone.
        timer?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val COUNTDOWN_SECONDS = 60
    }
}
