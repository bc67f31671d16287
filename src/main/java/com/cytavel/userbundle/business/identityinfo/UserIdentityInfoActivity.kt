/*
 * Displays the user's verified real name and ID card number and offers a reset action that reopens
 * real-name verification. The presenter is created lazily with this activity and registered in
 * init, and fills the two text views through the showIdentityInfo callback of its View interface.
 * Taps on the reset text pass a double-tap filter before AutonymActivity is started with the reset
 * open type.
 */
package com.cytavel.userbundle.business.identityinfo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.autonym.system.AutonymActivity
import com.cytavel.userbundle.business.autonym.system.AutonymFastActivity
import com.cytavel.userbundle.business.identityinfo.presenter.UserIdentityInfoPresenter
import com.cytavel.userbundle.business.identityinfo.presenter.UserIdentityInfoPresenterImpl

public class UserIdentityInfoActivity : BaseBackActivity(), View.OnClickListener, UserIdentityInfoPresenter.View {
    /**
     * Lazy, so the presenter is created when init first reads it; it receives this activity for
     * both constructor parameters.
     */
    private val presenter by lazy { UserIdentityInfoPresenterImpl(this, this) }

    private val doubleTapCheck = DoubleTapCheck()

    companion object {
        @JvmStatic
        public fun start(context: Context, bundle: Bundle? = null) {
            val intent = Intent(context, UserIdentityInfoActivity::class.java)
            // Extras are copied only when a bundle is given; with null the screen starts with no
            // extras.
            bundle?.let {
                intent.putExtras(it)
            }
            context.startActivity(intent)
        }
    }

    override fun getContentView(): Int {
        return R.layout.user_activity_identity_info
    }

    override fun init() {
        super.init()
        // The presenter is registered before the reset listener is attached.
        setPresenter(presenter)
        initResetButton()
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    private fun initResetButton() {
        val resetTv = findViewById<TextView>(R.id.resetTv)
        resetTv.setOnClickListener(this)
    }

    public override fun showIdentityInfo(realName: String, idCardNum: String) {
        findViewById<TextView>(R.id.nameTv).text = realName
        findViewById<TextView>(R.id.idCardNumTv).text = idCardNum
    }

    public override fun onClick(v: View?) {
        // Clicks that DoubleTapCheck rejects are dropped without any action.
        if (!doubleTapCheck.isValidClick()) {
            return
        }
        val resetTv = findViewById<TextView>(R.id.resetTv)
        // The clicked view is compared against the reset view, and any other view falls through
        // with no action.
        when (v) {
            resetTv -> {
                val bundle = Bundle()
                // The open type comes from AutonymFastActivity even though AutonymActivity is the
                // screen launched.
                bundle.putInt("openType", AutonymFastActivity.AUTONYM_RESET)
                AutonymActivity.start(this, bundle)
            }
        }
    }
}
