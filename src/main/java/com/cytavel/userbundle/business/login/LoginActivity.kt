package com.cytavel.userbundle.business.login

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.majia.R
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.router.HelloRouter

/**
 * The sign-in screen: hosts the fragment of the sign-in way in use (one at a time, kept by class).
 * Leaving it without signing in tells the account service that the login was cancelled.
 */
class LoginActivity : BaseActivity() {

    override fun getContentView(): Int = R.layout.user_activity_login

    /** The hosted fragment of [fragmentClass], added in place of the one shown before. */
    fun getFragment(fragmentClass: Class<out Fragment>): Fragment {
        val tag = fragmentClass.name
        val manager = supportFragmentManager
        val fragment = manager.findFragmentByTag(tag) ?: fragmentClass.newInstance()
        val transaction = manager.beginTransaction()
        manager.fragments.filter { it !== fragment && it.id == R.id.login_fragment_container }.forEach { transaction.hide(it) }
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.login_fragment_container, fragment, tag)
        transaction.commitNowAllowingStateLoss()
        return fragment
    }

    override fun onBackPressed() {
        HelloRouter.getService(IAccountService::class.java)?.notifyLoginCancel()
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
