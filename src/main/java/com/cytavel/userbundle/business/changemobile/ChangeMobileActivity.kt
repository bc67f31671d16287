package com.cytavel.userbundle.business.changemobile

import android.widget.EditText
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.login.presenter.VerificationCodePresenterImpl
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager

/**
 * Rebinding the account to a new mobile (route /user/changeMobile): the new number gets an SMS code, and
 * its code page (source FORM_CONFIRM_PHONE_BIND_NEW_PHONE) binds it through ChangeBindMobileImpl.
 */
class ChangeMobileActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.user_activity_change_mobile

    override fun init() {
        super.init()
        findViewById<TextView>(R.id.changeMobileCodeTv).setOnClickListener {
            sendCode(findViewById<EditText>(R.id.changeMobileEdt).text.toString().trim())
        }
    }

    /** As the sign-in sends its code: 0 and 6008 open the code page, a wanted swipe check or any other answer is shown. */
    private fun sendCode(mobile: String) {
        if (mobile.length != 11) {
            showError(getString(R.string.msg_phone_invalid))
            return
        }
        showLoading()
        SwipeCaptchaManager(this).sendSmsCode(mobile, {
            hideLoading()
            showError(getString(R.string.swipe_captcha_request_error))
        }) { code, message ->
            hideLoading()
            if (code == 0 || code == 6008) {
                VerificationCodeActivity.startWithSource(this, mobile, VerificationCodePresenterImpl.FORM_CONFIRM_PHONE_BIND_NEW_PHONE)
                finish()
            } else {
                showError(message)
            }
        }
    }
}
