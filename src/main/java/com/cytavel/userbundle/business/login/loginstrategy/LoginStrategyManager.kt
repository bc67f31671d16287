package com.cytavel.userbundle.business.login.loginstrategy

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.cytavel.userbundle.business.login.model.entity.LoginStrategy

/**
 * Which sign-in way the login screen shows and the fragment that shows it. The fragments are named
 * by class, like the route tables name their screens: a way whose fragment is not in the build has
 * no fragment and no current strategy.
 */
class LoginStrategyManager(private val context: Context) {

    private var loginStrategy: LoginStrategy = LoginStrategy.NORMAL
    private var fragment: Fragment? = null

    fun setLoginStrategy(loginStrategy: LoginStrategy) {
        this.loginStrategy = loginStrategy
    }

    @Suppress("UNCHECKED_CAST")
    fun getFragmentClass(): Class<out Fragment>? {
        val name = when (loginStrategy) {
            LoginStrategy.NORMAL -> "com.cytavel.userbundle.business.login.normallogin.NormalLoginFragment"
            LoginStrategy.DEFAULT, LoginStrategy.QUICK -> "com.cytavel.userbundle.business.login.quicklogin.QuickLoginFragment"
            LoginStrategy.ALI -> "com.cytavel.userbundle.business.login.allogin.AlLoginFragment"
        }
        return try {
            Class.forName(name) as Class<out Fragment>
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    fun setFragment(fragment: Fragment?) {
        this.fragment = fragment
    }

    /** The shown way; its arguments are added to the fragment's, read when it comes into sight. */
    fun getCurrentStrategy(): ILoginStrategy? {
        val shown = fragment ?: return null
        val strategy = loginStrategy
        return object : ILoginStrategy {
            override fun getLoginStrategy() = strategy

            override fun updateArguments(arguments: Bundle) {
                val current = shown.arguments
                if (current != null) current.putAll(arguments) else if (!shown.isStateSaved) shown.arguments = arguments
            }
        }
    }
}
