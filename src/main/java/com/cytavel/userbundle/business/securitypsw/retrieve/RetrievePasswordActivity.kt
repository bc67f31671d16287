/*
 * Password reset by phone: fills the phone field from the stored user record, lets the user
 * request a verification code, then submits phone, code and new password to a presenter. Text
 * watchers on the three inputs recheck field lengths after every edit. The results decide whether
 * the clear icons show and whether the get-code and confirm buttons are enabled. The presenter
 * reports back through the View callbacks: countdown text, code-button reset, the error line, and
 * finishing with a result.
 */
package com.cytavel.userbundle.business.securitypsw.retrieve

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.cytavel.ads.ext.OnLazyClickListener
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.support.kotlin.extensions.showIf
import com.cytavel.userbundle.business.securitypsw.retrieve.presenter.RetrievePasswordPresenter
import com.cytavel.userbundle.business.securitypsw.retrieve.presenter.RetrievePasswordPresenterImpl
import com.cytavel.userbundle.utils.UserUtils
import kotlinx.android.synthetic.main.user_activity_retrieve_password.*

class RetrievePasswordActivity :  BaseBackActivity() , RetrievePasswordPresenter.View{
    override fun getContentView(): Int = R.layout.user_activity_retrieve_password

    override fun isTintStatusBar(): Boolean = true

    // Lazy, so the presenter is built on its first use, the countdown check in init, and is shared
    // by every listener after that.
    private val presenter: RetrievePasswordPresenter by lazy { RetrievePasswordPresenterImpl(this,this) }

    override fun init() {
        super.init()

        topBar.setOnLeftClickListener(this::closeActivity)

        mobilePhoneEdt.setText(DBAccessor.getInstance()?.getUserAccessor()?.getMobile())
        // Sets the initial state, because setText above runs before any watcher is attached. A
        // prefilled 11-character number enables the button only when no countdown is running. A
        // 10-character number or a running countdown leaves it disabled.
        mobileCodeTv.isEnabled = mobilePhoneEdt.text.length==MOBILE_PHONE_LENGTH && presenter.getCountdownSeconds() == 0


        mobilePhoneEdt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                mobilePhoneEdt.text.toString().apply {
                    mobilePhoneClearIv.updateClearVisibility(this)
                    // The countdown check is repeated here so that editing the number during a
                    // countdown cannot re-enable the button before the presenter calls
                    // resetGetCodeButton.
                    mobileCodeTv.isEnabled = mobilePhoneEdt.text.length== MOBILE_PHONE_LENGTH &&
                            presenter.getCountdownSeconds() == 0
                    confirmTv.isEnabled = isFormValid()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        mobileCodeEdt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                mobileCodeEdt.text.toString().apply {
                    mobileCodeClearIv.updateClearVisibility(this)
                    confirmTv.isEnabled = isFormValid()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        passWordEdt.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                passWordEdt.text.toString().apply {
                    passWordVisibleIv.updateClearVisibility(this)
                    // Each password edit is passed to the presenter before the confirm state is
                    // recomputed.
                    presenter.onPasswordChanged(this)
                    confirmTv.isEnabled = isFormValid()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        mobilePhoneClearIv.setOnClickListener(object : OnLazyClickListener{
            override fun onLazyClick(view: View) {
                // Clearing goes through setText, so the watcher above still runs: it hides the
                // icon and disables the code and confirm buttons.
                mobilePhoneEdt.setText("")
            }
        })

        mobileCodeClearIv.setOnClickListener(object :OnLazyClickListener{
            override fun onLazyClick(view: View) {
                mobileCodeEdt.setText("")
            }

        })

        /**
         * 获取验证码
         */
        mobileCodeTv.setOnClickListener(object : OnLazyClickListener{
            override fun onLazyClick(view: View) {
                presenter.sendVerifyCode(mobilePhoneEdt.text.toString())
            }
        })

        passWordVisibleIv.setOnClickListener(this::togglePasswordVisible)

        confirmTv.setOnClickListener(object : OnLazyClickListener{
            override fun onLazyClick(view: View) {
                // Phone and code are trimmed, but the password is sent as typed. isFormValid
                // counts untrimmed lengths, so spaces around any of the three still count toward
                // the length limits.
                presenter.retrievePassword(mobilePhoneEdt.text.toString().trim(),mobileCodeEdt.text.toString().trim()
                    ,passWordEdt.text.toString())
            }
        })

    }

    private fun ImageView.updateClearVisibility(s: String) {
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the field does not
        // shift when text appears.
        this.visibility = if (EmptyUtils.isNotEmpty(s)) View.VISIBLE else View.INVISIBLE
    }

    private fun togglePasswordVisible(view: View){
        UserUtils.switchPasswordVisibility(passWordVisibleIv,passWordEdt,R.drawable.user_psw_invisible_icon,R.drawable.user_psw_visible_icon)
    }

    private fun closeActivity() {
        this@RetrievePasswordActivity.finish()
    }

    // Lengths are counted in characters, not digits. For example, an 11-character phone, a
    // 4-character code and a 6- to 12-character password pass, both bounds inclusive. A
    // 13-character password fails.
    private fun isFormValid() = mobilePhoneEdt.text.length == MOBILE_PHONE_LENGTH
            && mobileCodeEdt.text.length == MOBILE_CODE_LENGTH
            && passWordEdt.text.length in PASSWORD_MIN_LENGTH..PASSWORD_MAX_LENGTH

    override fun showCountdown(text: String) {
        // The button is disabled whatever the phone field holds, so it cannot be tapped again
        // while the countdown is showing.
        mobileCodeTv.isEnabled = false
        mobileCodeTv.text = text
    }

    override fun resetGetCodeButton() {
        // Unlike init and the phone watcher, this skips the countdown check, since it runs when
        // the countdown is being reset.
        mobileCodeTv.isEnabled = mobilePhoneEdt.text.length == MOBILE_PHONE_LENGTH
        mobileCodeTv.text = getString(R.string.login_label_get_yzm)
    }

    override fun finishWithResult(intent: Intent) {
        // The result code is the fixed value 100, and the presenter supplies the intent.
        setResult(100,intent)
        finish()
    }

    //显示错误提示
    override fun showInputError(text: String) {
        newInputErrorTv.show()
        newInputErrorTv.text = text
    }

    override fun setInputErrorVisible(visible: Boolean) {
        // Lets the presenter hide the error line, for example after input changes. showInputError
        // both shows it and sets its text.
        newInputErrorTv.showIf(visible)
    }

    fun doNothing() {
    }

    companion object{

        /**
         * These limits are used only by the enable checks in this class.
         */
        private const val MOBILE_PHONE_LENGTH = 11
        private const val MOBILE_CODE_LENGTH = 4
        private const val PASSWORD_MIN_LENGTH = 6
        private const val PASSWORD_MAX_LENGTH = 12

    }

}
