/*
 * Screen that offers the account security password entry. A lazily built presenter is registered
 * in init and later calls back into updateSecurityPswEntry. That callback makes the entry visible,
 * picks its label, and routes a click to either the modify screen or the set screen.
 */
package com.cytavel.userbundle.business.setting.setpassword

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.securitypsw.modify.ModifyUserSecurityPSWActivity
import com.cytavel.userbundle.business.securitypsw.set.SetUserSecurityPSWActivity
import com.cytavel.userbundle.business.setting.setpassword.presenter.SelectSetPassWordTypePresenter
import com.cytavel.userbundle.business.setting.setpassword.presenter.SelectSetPassWordTypePresenterImpl

class SelectSetPassWordTypeActivity : BaseBackActivity(), SelectSetPassWordTypePresenter.View {

    /**
     * The same activity is passed as both arguments. The instance is built on first access, which
     * happens in init.
     */
    private val presenterLazy = lazy { SelectSetPassWordTypePresenterImpl(this, this) }

    private val presenter by presenterLazy

    override fun getContentView(): Int {
        return R.layout.user_activity_setting_password
    }

    override fun init() {
        super.init()
        // super.init runs first so the base activity is set up before the presenter is attached.
        setPresenter(presenter)
    }

    /**
     * The hidden entry appears only after this callback runs. The click listener keeps the flag it
     * was given, so a later call replaces both the label and the target screen.
     */
    override fun updateSecurityPswEntry(hasSecurityPsw: Boolean) {
        findViewById<LinearLayout>(R.id.securityPSWLl).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                if (hasSecurityPsw) {
                    // Passing null sends no extras to either screen.
                    ModifyUserSecurityPSWActivity.start(this@SelectSetPassWordTypeActivity, null)
                } else {
                    SetUserSecurityPSWActivity.start(this@SelectSetPassWordTypeActivity, null)
                }
            }
        }
        // The same flag decides the label, so the text always matches the screen that a click
        // opens.
        findViewById<TextView>(R.id.securityPSWTv).text = getString(if (hasSecurityPsw) R.string.item_modify_account_security_password else R.string.item_set_account_security_password)
    }

    override fun hideSecurityPswLoading() {
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context, bundle: Bundle? = null){
            val intent = Intent(context, SelectSetPassWordTypeActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }
}
