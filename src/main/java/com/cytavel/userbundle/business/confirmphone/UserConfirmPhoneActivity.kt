/*
 * Builds its view in code: a title with the masked phone taken from the LoginInfo extra, and a
 * button that sends an SMS code through SwipeCaptchaManager. When the send succeeds, it opens the
 * code page with the authentication source and closes itself. Loading is shown for the whole
 * request and hidden on both the failure path and the answer path.
 */
package com.cytavel.userbundle.business.confirmphone

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.login.VerificationCodeActivity
import com.cytavel.userbundle.business.login.model.entity.LoginInfo
import com.cytavel.userbundle.business.login.presenter.VerificationCodePresenterImpl
import com.cytavel.userbundle.business.login.swipecaptcha.SwipeCaptchaManager
import com.cytavel.userbundle.utils.UserUtils

/**
 * Alipay sign-in found the account's phone differs (7001): the user confirms the account's phone
 * ("LoginInfo" extra), a code is sent to it and the code page finishes the sign-in.
 */
class UserConfirmPhoneActivity : BaseActivity() {

    /**
     * Lazy, so the manager is created at the first send and not while the activity is being
     * constructed.
     */
    private val swipeCaptchaManager by lazy { SwipeCaptchaManager(this) }

    /**
     * Gives no layout id, because onCreate sets a view built in code through setContentView.
     */
    override fun getContentView(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra or one of the wrong type leaves mobile null. The title then masks null,
        // and the button does nothing.
        val mobile = (intent.getSerializableExtra(KEY_LOGIN_INFO) as? LoginInfo)?.mobile
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(this).apply { text = getString(R.string.user_confirm_phone_title, UserUtils.maskMobile(mobile)) })
        root.addView(Button(this).apply {
            setText(R.string.user_confirm_phone_send)
            setOnClickListener { sendCode(mobile) }
        })
        setContentView(root)
    }

    private fun sendCode(mobile: String?) {
        // A null or empty number sends nothing and shows no loading.
        if (mobile.isNullOrEmpty()) return
        showLoading()
        // The first lambda handles a failed request by showing the generic captcha error message.
        swipeCaptchaManager.sendSmsCode(mobile, {
            hideLoading()
            showMessage(getString(R.string.swipe_captcha_request_error))
        }) { code, message ->
            hideLoading()
            // Both 0 and 6008 open the code page and close this one. Any other code shows the
            // server message, or nothing when the message is empty.
            if (code == 0 || code == 6008) {
                VerificationCodeActivity.startWithSource(this, mobile, VerificationCodePresenterImpl.FORM_AUTHENTICATION)
                finish()
            } else if (message.isNotEmpty()) {
                showMessage(message)
            }
        }
    }

    companion object {
        const val KEY_LOGIN_INFO = "LoginInfo"

        @JvmStatic
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, UserConfirmPhoneActivity::class.java).putExtras(bundle)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
