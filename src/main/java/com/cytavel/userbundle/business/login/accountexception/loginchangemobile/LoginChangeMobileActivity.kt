/*
 * Screen for rebinding a new phone number during account recovery: the user enters an 11-character
 * number, requests a code, then confirms with a 4-character code. The activity is the view for
 * LoginChangeMobilePresenterImpl. It passes the typed values to onPhoneSubmit and onConfirmClick,
 * and the presenter calls back showCountdown and resetCodeButton to drive the code button. init
 * registers the presenter before reading intent extras and adds the screen to LoginStackManager.
 * finish removes it again and logs a page-out event to match the page-view event logged in init.
 */
package com.cytavel.userbundle.business.login.accountexception.loginchangemobile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.userbundle.business.login.accountexception.loginchangemobile.presenter.LoginChangeMobilePresenter
import com.cytavel.userbundle.business.login.accountexception.loginchangemobile.presenter.LoginChangeMobilePresenterImpl
import com.cytavel.userbundle.business.login.stackmanager.LoginStackManager

class LoginChangeMobileActivity : BaseBackActivity(), View.OnClickListener, LoginChangeMobilePresenter.View {

    /**
     * Extra keys and the default change type for the bundle passed to startActivity.
     */
    companion object {
        const val KEY_USER_PHONE = "key_login_change_mobile_user_phone"
        const val KEY_LOGIN_TYPE = "key_login_change_mobile_login_type"
        const val KEY_ENCRYPT_UID = "key_login_change_mobile_encrypt_uid"
        const val KEY_FACE_AUTH_ORDER_ID = "key_login_change_mobile_face_auth_order_id"
        const val KEY_VERIFICATION_AUTH_TOKEN = "key_login_change_mobile_verification_auth_token"
        const val KEY_CHANGE_TYPE = "key_login_change_mobile_change_type"
        const val CHANGE_TYPE_DEFAULT = 1

        @JvmStatic
        fun startActivity(context: Context, bundle: Bundle?) {
            val intent = Intent(context, LoginChangeMobileActivity::class.java)
            // A null bundle starts the screen with no extras.
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Built lazily, on first use in init, so the activity is fully constructed before it is handed
     * to the presenter.
     */
    private val presenter by lazy { LoginChangeMobilePresenterImpl(this, this) }

    /**
     * Both lengths are exact matches. A 10-character number or a 5-character code leaves the
     * buttons disabled.
     */
    private val phoneLength = 11
    private val codeLength = 4

    /**
     * Shared by both input fields. Whichever field changes, it re-reads both fields and recomputes
     * the clear icons and the two buttons together.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val mobile = findViewById<EditText>(R.id.mobilePhoneEdt).text.toString()
            val captcha = findViewById<EditText>(R.id.mobileCodeEdt).text.toString()

            findViewById<ImageView>(R.id.mobilePhoneClearIv).setClearVisibility(mobile)
            findViewById<ImageView>(R.id.mobileCodeClearIv).setClearVisibility(captcha)

            // While a countdown runs, the tick count is not 0, so typing into the fields cannot
            // re-enable the code button early.
            findViewById<TextView>(R.id.mobileCodeTv).isEnabled = (mobile.length == phoneLength
                    && presenter.getTickCount() == 0)
            findViewById<TextView>(R.id.confirmTv).isEnabled = (mobile.length == phoneLength
                    && captcha.length == codeLength)

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    private val doubleTapCheck = DoubleTapCheck()

    /**
     * The parameter holds whichever field's text is passed in. INVISIBLE keeps the icon's space in
     * the layout.
     */
    private fun ImageView.setClearVisibility(mobile: String) {
        visibility = if (EmptyUtils.isNotEmpty(mobile)) {
            View.VISIBLE
        } else View.INVISIBLE
    }


    private fun bindListeners() {
        // This screen shows the back arrow and hides the close icon.
        findViewById<ImageView>(R.id.loginBackIv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.loginCloseIv).visibility = View.GONE

        findViewById<ImageView>(R.id.loginBackIv).setOnClickListener(this)
        findViewById<TextView>(R.id.mobileCodeTv).setOnClickListener(this)
        findViewById<TextView>(R.id.confirmTv).setOnClickListener(this)
        findViewById<ImageView>(R.id.mobilePhoneClearIv).setOnClickListener(this)
        findViewById<ImageView>(R.id.mobileCodeClearIv).setOnClickListener(this)
        // Button states are recomputed only when text changes.
        findViewById<EditText>(R.id.mobilePhoneEdt).addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.mobileCodeEdt).addTextChangedListener(textWatcher)
    }

    override fun getContentView(): Int {
        return R.layout.user_view_login_change_mobile
    }

    override fun init() {
        super.init()
        setPresenter(presenter)
        bindListeners()
        // Runs after setPresenter so the presenter is attached before it reads the intent.
        presenter.readIntentExtras(intent)
        LoginStackManager.getInstance().addActivity(this)

        val inEvent = PageViewEvent("usr","usr_account_recovery_rebind")
        HiUBT.getInstance().track(inEvent)
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        // One guard covers every button, so a quick second tap on any of them is dropped.
        if (!doubleTapCheck.canClick()) return
        // Each branch compares the clicked view with a fresh lookup of that view.
        when (v) {
            findViewById<TextView>(R.id.mobileCodeTv) -> presenter.onPhoneSubmit(findViewById<EditText>(R.id.mobilePhoneEdt).text.toString())
            // Clearing the text fires the watcher, which hides the clear icon and disables the
            // buttons that depend on this field.
            findViewById<ImageView>(R.id.mobilePhoneClearIv) -> findViewById<EditText>(R.id.mobilePhoneEdt).setText("")
            findViewById<ImageView>(R.id.mobileCodeClearIv) -> findViewById<EditText>(R.id.mobileCodeEdt).setText("")
            findViewById<ImageView>(R.id.loginBackIv) -> finish()
            // Confirm trims both values, but the code request above sends the phone text
            // untrimmed.
            findViewById<TextView>(R.id.confirmTv) -> presenter.onConfirmClick(findViewById<EditText>(R.id.mobilePhoneEdt).text.toString().trim(), findViewById<EditText>(R.id.mobileCodeEdt).text.toString().trim())
        }
    }

    override fun showCountdown(text: String) {
        findViewById<TextView>(R.id.mobileCodeTv).isEnabled = false
        findViewById<TextView>(R.id.mobileCodeTv).text = text
    }

    /**
     * Re-enables the button whatever the phone length is. The next text change applies the length
     * rule again.
     */
    override fun resetCodeButton() {
        findViewById<TextView>(R.id.mobileCodeTv).isEnabled = true
        findViewById<TextView>(R.id.mobileCodeTv).text = getString(R.string.login_label_get_yzm)
    }

    fun clearState() {
    }

    /**
     * Tracks the page-out and removes this screen from LoginStackManager by its simple class name.
     */
    override fun finish() {
        super.finish()

        val outEvent = PageViewOutEvent("usr", "usr_account_recovery_rebind")
        HiUBT.getInstance().track(outEvent)

        LoginStackManager.getInstance().removeActivity(this::class.java.simpleName)
    }
}
