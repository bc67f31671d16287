package com.cytavel.userbundle.business.changemobile

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.login.presenter.VerificationCodePresenterImpl
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager

/**
 * Rebinding the account to a new mobile (route /user/changeMobile): first the signed-in number gets an SMS
 * code and its code page (source FORM_CONFIRM_PHONE_BIND_OLD_PHONE) proves it through ChangeBindMobileImpl;
 * only once that page comes back RESULT_OK does the screen take the new number, whose code page (source
 * FORM_CONFIRM_PHONE_BIND_NEW_PHONE) binds it. Leaving the first code page unproven closes the screen.
 */
class ChangeMobileActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.user_activity_change_mobile

    override fun init() {
        super.init()
        sendCode(DBAccessor.getInstance().userAccessor.mobile.orEmpty(), VerificationCodePresenterImpl.FORM_CONFIRM_PHONE_BIND_OLD_PHONE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return finish()
        findViewById<TextView>(R.id.changeMobileCodeTv).setOnClickListener {
            sendCode(findViewById<EditText>(R.id.changeMobileEdt).text.toString().trim(), VerificationCodePresenterImpl.FORM_CONFIRM_PHONE_BIND_NEW_PHONE)
        }
    }

    /** As the sign-in sends its code: 0 and 6008 open the code page, a wanted swipe check or any other answer is shown. */
    private fun sendCode(mobile: String, source: Int) {
        fun fail(message: String) {
            showError(message)
            if (source == VerificationCodePresenterImpl.FORM_CONFIRM_PHONE_BIND_OLD_PHONE) finish()
        }
        if (mobile.length != 11) {
            fail(getString(R.string.msg_phone_invalid))
            return
        }
        showLoading()
        SwipeCaptchaManager(this).sendSmsCode(mobile, {
            hideLoading()
            fail(getString(R.string.swipe_captcha_request_error))
        }) { code, message ->
            hideLoading()
            if (code != 0 && code != 6008) {
                fail(message)
            } else if (source == VerificationCodePresenterImpl.FORM_CONFIRM_PHONE_BIND_OLD_PHONE) {
                startActivityForResult(Intent(this, VerificationCodeActivity::class.java)
                    .putExtra(VerificationCodeActivity.KEY_MOBILE, mobile).putExtra(VerificationCodeActivity.KEY_SOURCE, source), source)
            } else {
                VerificationCodeActivity.startWithSource(this, mobile, source)
                finish()
            }
        }
    }
}
