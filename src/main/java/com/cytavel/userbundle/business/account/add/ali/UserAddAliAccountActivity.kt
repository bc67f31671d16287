/*
 * A screen for binding an ali account: the user enters an account, and the presenter binds it
 * together with the shown real name. During init, the presenter reads the launch intent and can
 * fill the fields through showUserName and setAliAccount. A text watcher on the account field
 * turns the confirm button on only when the input looks like an email or an 11-digit number
 * starting with 1. Tapping confirm passes both field texts to bindAccount.
 */
package com.cytavel.userbundle.business.account.add.ali

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.ui.view.HMUITopBar
import com.cytavel.userbundle.business.account.add.ali.presenter.UserAddAliAccountPresenter
import com.cytavel.userbundle.business.account.add.ali.presenter.UserAddAliAccountPresenterImpl
import com.cytavel.userbundle.business.cash.CashTextWatcher
import com.cytavel.userbundle.utils.UserUtils
import kotlinx.android.synthetic.main.user_activity_add_ali_account.*

/**
 *
 * 绑定支付宝, 校验支付宝账号 真实姓名
 */
class UserAddAliAccountActivity : BaseBackActivity(), HMUITopBar.OnLeftActionClickListener,
    UserAddAliAccountPresenter.View {

    // Lazy, so the presenter is built on first use in init and gets this activity as both its
    // context and its view.
    private val presenter: UserAddAliAccountPresenter by lazy {
        UserAddAliAccountPresenterImpl(this, this)
    }

    override fun getContentView(): Int {
        return R.layout.user_activity_add_ali_account
    }

    override fun init() {
        super.init()
        setPresenter(presenter)
        presenter.handleIntent(intent)
        initListeners()
    }

    private fun initListeners() {
        mTopBar.setOnLeftClickListener(this)

        // This does no validation of its own; the button's enabled state is the only gate before
        // bindAccount.
        confirmBtn.setOnClickListener(object : NoDoubleClickListener() {

            override fun onNoDoubleClick(view: View) {
                presenter.bindAccount(
                    aliAccountEdit.text.toString(),
                    userNameTv.text.toString()
                )
            }
        })

        aliAccountEdit.addTextChangedListener(object : CashTextWatcher(aliAccountEdit, 30) {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The base watcher handles the text first; the validation below then reads the
                // resulting field contents.
                super.onTextChanged(s, start, before, count)
                val aliAccount = aliAccountEdit.text.toString()
                // The name field has no watcher, so the button state only refreshes when the
                // account text changes.
                val userName = userNameTv.text.toString()
                // 账号需为邮箱, 或以 1 开头的 11 位手机号
                if (aliAccount.isNullOrBlank() || userName.isNullOrBlank()) {
                    confirmBtn.isEnabled = false
                } else if (!Patterns.EMAIL_ADDRESS.matcher(aliAccount)
                        .matches() && !UserUtils.isPhoneNumber(aliAccount)
                    || !Patterns.EMAIL_ADDRESS.matcher(aliAccount)
                        .matches() && !aliAccount.startsWith("1") || !Patterns.EMAIL_ADDRESS.matcher(
                        aliAccount
                    ).matches() && aliAccount.length != 11
                ) {
                    confirmBtn.isEnabled = false
                } else {
                    confirmBtn.isEnabled = true
                }
            }
        })

    }

    override fun hideProgress() {

    }

    override fun onClick() {
        finish()
    }

    override fun showUserName(name: String) {
        userNameTv.text = name
        // The hint is formatted from the string resource, with the real name inserted.
        aliAccountEdit.hint = getString(R.string.user_string_withdrawal_input_ali_account_hint, name)
    }

    override fun setConfirmEnabled(enable: Boolean) {
        confirmBtn.isEnabled = enable
    }

    override fun setAliAccount(aliAccount: String?) {
        // setText already fires the watcher, which may turn the button off. For a non-blank
        // account, the next lines then force it on and switch the title to the confirm wording.
        aliAccountEdit.setText(aliAccount)
        if (!aliAccount.isNullOrBlank()) {
            confirmBtn.isEnabled = true
            mTopBar.titleText = getString(R.string.user_string_confirm_ali_pay_account)
        }

    }

    // Intent keys and values shared with the presenter and callers; the result keys name the
    // extras of a returned account.
    companion object{
        const val KEY_USER_OPEN_TYPE = "user_open_type"
        const val OPEN_TYPE_VALUE_1 = "1"
        const val OPEN_TYPE_VALUE_2 = "2"
        const val KEY_ALI_ACCOUNT = "key_ali_account"
        const val REQUEST_CODE = 0x3EA
        const val KEY_RESULT_ALI_ACCOUNT_NAME = "key_result_ali_account_name"
        const val KEY_RESULT_ALI_ACCOUNT = "key_result_ali_account"

        /**
         * Copies every extra of the bundle into the intent and launches with startActivity, so
         * REQUEST_CODE plays no part on this path.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, UserAddAliAccountActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

}
