package com.cytavel.userbundle.business.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.login.listener.ILoginCallback
import com.cytavel.userbundle.business.login.model.entity.LoginStrategy
import com.cytavel.userbundle.business.login.presenter.NewLoginPresenter
import com.cytavel.userbundle.business.login.presenter.NewLoginPresenterImpl

/**
 * The sign-in screen: its presenter (NewLoginPresenterImpl) picks the sign-in way from the intent
 * and this screen hosts its fragment (one at a time, kept by class). Leaving it without signing in
 * tells the account service that the login was cancelled.
 */
class LoginActivity : BaseActivity(), NewLoginPresenter.View, ILoginCallback {

    private lateinit var presenter: NewLoginPresenter

    /** Set when a sign-in fragment hands the sign-in over to Alipay, which then starts (true: from the Alipay way's own screen). */
    var loginEnabled = true
        set(value) {
            field = value
            presenter.onAliLogin(value)
        }

    override fun getContentView(): Int = R.layout.user_activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = NewLoginPresenterImpl(this, this)
        setPresenter(presenter)
        presenter.handleIntent(intent)
    }

    /** The hosted fragment of [fragmentClass], added in place of the one shown before. */
    override fun getFragment(fragmentClass: Class<out Fragment>): Fragment {
        val tag = fragmentClass.name
        val manager = supportFragmentManager
        val fragment = manager.findFragmentByTag(tag) ?: fragmentClass.newInstance()
        val transaction = manager.beginTransaction()
        manager.fragments.filter { it !== fragment && it.id == R.id.login_fragment_container }.forEach { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.login_fragment_container, fragment, tag)
        transaction.commitNowAllowingStateLoss()
        return fragment
    }

    /** [loginStrategy] is the way the user leaves: code sign-in goes to one-click when it can, else back to code. */
    override fun switchLoginStrategy(loginStrategy: LoginStrategy) = presenter.resolveLoginStrategy(loginStrategy)

    override fun cancelLogin() {
        presenter.onLoginCancel()
        finish()
    }

    override fun closeLogin() = finish()

    override fun onOtherLogin() = cancelLogin()

    override fun onBackPressed() {
        presenter.onLoginCancel()
        super.onBackPressed()
    }

    companion object {
        const val KEY_IS_FROM_TOKEN_INVALID = "isFromTokenInValid"

        @JvmStatic
        fun start(context: Context) = start(context, false)

        /** [fromTokenInvalid]: opened because the session ran out; signing in then goes home. */
        @JvmStatic
        fun start(context: Context, fromTokenInvalid: Boolean) {
            val intent = Intent(context, LoginActivity::class.java)
                .putExtra(KEY_IS_FROM_TOKEN_INVALID, fromTokenInvalid)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
