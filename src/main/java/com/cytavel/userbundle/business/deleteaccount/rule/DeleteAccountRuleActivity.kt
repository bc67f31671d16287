/*
 * Rules screen shown before deletion. On init it builds the signed-out deletion presenter and only
 * asks it for the logoff hint, which returns through showHint. Tapping the read button routes to
 * /user/cancellation, the SMS deletion screen.
 */
package com.cytavel.userbundle.business.deleteaccount.rule

import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.router.HelloRouter
import com.cytavel.userbundle.business.deleteaccount.rule.presenter.OfflineDeleteAccountCheckInitPresenter
import com.cytavel.userbundle.business.deleteaccount.rule.presenter.OfflineDeleteAccountCheckInitPresenterImpl

/** The deletion rules for the signed-in user (/user_list/delete_account_rule): read and agree goes on to /user/cancellation. */
class DeleteAccountRuleActivity : BaseBackActivity(), OfflineDeleteAccountCheckInitPresenter.View {

    override fun getContentView(): Int {
        return R.layout.user_activity_delete_account_rule
    }

    override fun getTopBarResid(): Int {
        return R.id.top_bar
    }

    override fun init() {
        super.init()
        val presenter = OfflineDeleteAccountCheckInitPresenterImpl(this, this)
        setPresenter(presenter)
        presenter.fetchLogoffHint()
        // No extras are passed, so the next screen's voluntaryWaiver falls back to false.
        findViewById<TextView>(R.id.delete_account_rule_read_tv).setOnClickListener { HelloRouter.navigate(this, "/user/cancellation") }
    }

    override fun showHint(hint: String) {
        // Nullable lookup: a layout without submit_hint simply drops the hint instead of crashing.
        findViewById<TextView?>(R.id.submit_hint)?.text = hint
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }
}
