/*
 * Screen where the user types a mobile number and confirms account cancellation through the
 * presenter. A text watcher keeps the confirm button, the clear icon and the font size in step
 * with the field, enabling confirmation only at 11 characters. Every click first passes one shared
 * double-tap check, then closes the screen, clears the field or hands the number to the presenter.
 * init sets the presenter before wiring the views and registers the screen with LoginStackManager;
 * onDestroy hides the keyboard and closes the page tracking opened in init.
 */
package com.cytavel.userbundle.business.account.cancel

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.userbundle.business.account.cancel.presenter.AccountCancelPresenter
import com.cytavel.userbundle.business.account.cancel.presenter.AccountCancelPresenterImpl
import com.cytavel.userbundle.business.login.stackmanager.LoginStackManager
import com.cytavel.userbundle.utils.UserUtils
import kotlinx.android.synthetic.main.user_view_account_cancel_activity.*

/**
 * description 注销用户
 */

class AccountCancelActivity : BaseBackActivity(), View.OnClickListener,
    AccountCancelPresenter.View {

    companion object {

        @JvmStatic
        fun start(context: Context) {
            // No NEW_TASK flag is added, so callers should pass an Activity context.
            val intent = Intent(context, AccountCancelActivity::class.java)
            context.startActivity(intent)
        }

    }

    // Lazy, so the presenter is built on first use in init, with this activity as both its context
    // and its view.
    private val presenter: AccountCancelPresenterImpl by lazy {
        AccountCancelPresenterImpl(this, this)
    }

    private val phoneTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // The rule uses the value from getSplitText, not the raw Editable: 10 characters leave
            // the button disabled, 11 enable it, 12 disable it again.
            val phoneFinal = mobilePhoneEdt.getSplitText()
            // a complete mobile number has 11 digits
            val canClick = phoneFinal.isNotBlank() && phoneFinal.length == 11
            setClearIconVisibility(phoneFinal, phoneEdtClearIv)
            tv_cancel_account.isEnabled = canClick
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // Resets to 16 before every change; afterTextChanged then raises it to 20 through
            // setClearIconVisibility when text remains, so non-empty input shows at 20 and an
            // empty field at 16.
            mobilePhoneEdt?.setTextSize(16f)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    // One instance guards all three click targets, so a quick second tap on any of them is
    // dropped, not only on the same view.
    private val doubleTapCheck = DoubleTapCheck()

    override fun getContentView(): Int {
        return R.layout.user_view_account_cancel_activity
    }

    override fun onCancelFinished() {

    }

    // Focus is requested before the input method is toggled so that the soft keyboard attaches to
    // this field.
    private fun showKeyboard(token: EditText?) {
        token?.run {
            isFocusableInTouchMode = true
            isFocusable = true
            requestFocus()
            (context?.applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.toggleSoftInput(
                0,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }


    private fun hideKeyboard(token: EditText?) {
        token?.run {
            (context?.applicationContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                windowToken, 0
            )
        }
    }

    // INVISIBLE rather than GONE keeps the icon's space, so the field does not shift as the icon
    // appears; only the phone clear icon also drives the font size.
    private fun setClearIconVisibility(s: String, ivClear: ImageView) {
        ivClear.visibility = if (EmptyUtils.isNotEmpty(s)) View.VISIBLE else View.INVISIBLE
        if (ivClear == phoneEdtClearIv) {
            mobilePhoneEdt?.setTextSize(if (EmptyUtils.isNotEmpty(s)) 20f else 16f)
        }
    }

    private fun initViews() {
        header_back_iv?.visibility = View.VISIBLE
        header_back_iv.setOnClickListener(this)

        mobilePhoneEdt.run {
            setTextSize(16f)
            addTextChangedListener(phoneTextWatcher)
            // Delayed 200 ms so the field is laid out and focused before the keyboard is
            // requested.
            postDelayed({
                showKeyboard(mobilePhoneEdt)
            }, 200)
        }

        phoneEdtClearIv.run {
            setOnClickListener(this@AccountCancelActivity)
        }

        tv_cancel_account.run {
            setOnClickListener(this@AccountCancelActivity)
        }

    }

    override fun init() {
        super.init()
        UserUtils.onPageStart(this, "account_cancel")
        setPresenter(presenter)
        initViews()
        // Registered alongside the other screens tracked by LoginStackManager.
        LoginStackManager.getInstance().addActivity(this)
    }

    override fun onClick(v: View?) {
        // When check() returns false the click is ignored entirely.
        if (!doubleTapCheck.check()) {
            return
        }
        when (v) {
            header_back_iv -> {
                finish()
            }
            phoneEdtClearIv -> {
                // Clearing fires the watcher, which hides the icon, disables the button and resets
                // the size to 16.
                mobilePhoneEdt.setText("")
            }
            tv_cancel_account -> {
                presenter.onConfirmClick(mobilePhoneEdt.getSplitText() ?: "")

            }
        }
    }

    override fun onDestroy() {
        // Hidden before super.onDestroy while the field still has its window token; the
        // "account_cancel" key matches onPageStart in init.
        hideKeyboard(mobilePhoneEdt)
        super.onDestroy()
        UserUtils.onPageEnd(this, "account_cancel")
    }


}
