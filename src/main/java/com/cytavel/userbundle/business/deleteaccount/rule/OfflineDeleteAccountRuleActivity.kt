/*
 * Shows the rules for deleting an account offline and starts verification when the user confirms.
 * init adds the activity to OfflineDeleteAccountRuleStackManager, creates the presenter and reads
 * the phoneNumber and encryptUid extras. It then asks for a hint, which comes back through
 * showHint. Tapping the read button records a click and starts a swipe captcha with the phone
 * number alone or together with the uid. onDestroy clears the shared stack.
 */
package com.cytavel.userbundle.business.deleteaccount.rule

import android.view.View
import android.widget.TextView
import butterknife.ButterKnife
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.deleteaccount.rule.presenter.OfflineDeleteAccountCheckInitPresenter
import com.cytavel.userbundle.business.deleteaccount.rule.presenter.OfflineDeleteAccountCheckInitPresenterImpl
import com.cytavel.userbundle.business.deleteaccount.utils.OfflineDeleteAccountRuleStackManager
import com.cytavel.userbundle.utils.UserUbtUtil

class OfflineDeleteAccountRuleActivity : BaseBackActivity(), OfflineDeleteAccountCheckInitPresenter.View {

    private lateinit var phoneNumber: String
    private lateinit var encryptUid: String

    private var presenter: OfflineDeleteAccountCheckInitPresenter? = null

    override fun getContentView(): Int {
        return R.layout.user_activity_delete_account_rule
    }

    override fun getTopBarResid(): Int {
        return R.id.top_bar
    }

    override fun init() {
        super.init()
        setUnbinder(ButterKnife.bind(this))
        OfflineDeleteAccountRuleStackManager.getInstance().addActivity(this)
        presenter = OfflineDeleteAccountCheckInitPresenterImpl(this, this)
        setPresenter(presenter)
        // Missing extras become empty strings, so both lateinit fields are set before
        // onReadClicked reads them.
        phoneNumber = intent.getStringExtra("phoneNumber") ?: ""
        encryptUid = intent.getStringExtra("encryptUid") ?: ""
        presenter?.fetchLogoffHint()
        findViewById<TextView>(R.id.delete_account_rule_read_tv).setOnClickListener { onReadClicked(it) }
    }

    /**
     * Receives the text requested by fetchLogoffHint; the nullable lookup skips the update if the
     * layout has no submit_hint view.
     */
    override fun showHint(hint: String) {
        findViewById<TextView?>(R.id.submit_hint)?.text = hint
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    private fun onReadClicked(view: View) {
        val properties = HashMap<String, String>()
        properties["isOffline"] = "YES"
        properties["phoneNumber"] = phoneNumber
        UserUbtUtil.trackClick("usr", "platform_cancellation_hint", "platform_cancellation_apply", properties)
        // An empty encryptUid, including one from a missing extra, selects the phone-only captcha;
        // otherwise the uid is passed as well.
        if (encryptUid.isEmpty()) {
            presenter?.startSwipeCaptcha(phoneNumber, null)
        } else {
            presenter?.startSwipeCaptchaForUid(phoneNumber, encryptUid, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the whole stack, not just this activity's entry.
        OfflineDeleteAccountRuleStackManager.getInstance().clear()
    }
}
