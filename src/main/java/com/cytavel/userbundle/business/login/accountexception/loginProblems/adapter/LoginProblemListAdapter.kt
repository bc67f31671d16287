/*
 * Shows the list of login problems: each row gets a title, a description and an icon chosen by the
 * item's url, and a tap on the row opens either the account-cancel screen or the
 * identity-verification screen and records the click in two tracking systems. BaseListAdapter
 * calls onCreateHolder to make a row and onViewHolderUpdate to fill it. Each of these hands off to
 * a private helper. The context given at construction is what starts the next screen.
 */
package com.cytavel.userbundle.business.login.accountexception.loginProblems.adapter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import butterknife.ButterKnife
import com.cytavel.bundlelibrary.business.adapter.BaseListAdapter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.majia.R
import com.cytavel.userbundle.business.account.cancel.AccountCancelActivity
import com.cytavel.userbundle.business.login.accountexception.identityverification.UserIdentityVerificationActivity
import com.cytavel.userbundle.business.login.accountexception.loginProblems.model.ProblemInfo

class LoginProblemListAdapter(context: Context, dataSource: List<ProblemInfo>) :
    BaseListAdapter<ProblemInfo, LoginProblemListAdapter.ViewHolder>(dataSource) {

    /**
     * Used only by the row click handlers to start the next activity. Each handler returns early
     * when it is null.
     */
    private val context: Context? = context

    override fun onCreateHolder(i: Int, viewGroup: ViewGroup?): ViewHolder {
        return createViewHolder(i, viewGroup)
    }

    private fun createViewHolder(i: Int, viewGroup: ViewGroup?): ViewHolder {
        val view = LayoutInflater.from(viewGroup?.context)
            .inflate(R.layout.user_view_login_problem_item, viewGroup, false)
        val holder = ViewHolder(view)
        ButterKnife.bind(holder, view)
        return holder
    }

    public override fun onViewHolderUpdate(viewHolder: ViewHolder?, i: Int) {
        bindViewHolder(viewHolder, i)
    }

    /**
     * Fills a row from the item at position i and installs a click listener that captures this
     * item's url.
     */
    private fun bindViewHolder(holder: ViewHolder?, i: Int) {
        val data = getItem(i)

        val url = data.url
        holder?.titleView?.text = data.problem
        holder?.descView?.text = data.desc

        // Only these two urls set an icon. For any other url the icon is left as it is.
        if (url == "/delete_account") {
            holder?.iconView?.setImageResource(R.drawable.user_icon_delete_account)
        } else if (url == "/find_account") {
            holder?.iconView?.setImageResource(R.drawable.user_icon_find_account)
        }

        // The listener is replaced on each bind, so a row always acts on the url it was last bound
        // with. A url matching neither branch does nothing on tap.
        holder?.itemLayout?.setOnClickListener {
            when (url) {
                "/delete_account" -> {
                    if (context == null) return@setOnClickListener
                    AccountCancelActivity.start(context)
                    UbtUtil.addClickBtn("user_loginchange", "usr_Accountcancel", "usr")
                    HiUBT.getInstance().track(ClickButtonEvent("usr", "user_login", "usr_log_off_accounts"))
                }
                "/find_account" -> {
                    if (context == null) return@setOnClickListener
                    val bundle = Bundle()
                    // The verification screen gets this type value through the bundle, with 2
                    // being the value this flow passes.
                    bundle.putInt("key_identity_verification_type", 2)
                    UserIdentityVerificationActivity.start(context,bundle)
                    UbtUtil.addClickBtn("user_loginchange", "usr_accountrefund", "usr")
                    HiUBT.getInstance().track(ClickButtonEvent("usr", "user_login", "usr_retrieve_account"))
                }
            }
        }
    }

    /**
     * Looks up the four row views once, when the holder is built.
     */
    class ViewHolder(view: View) : BaseListAdapter.ViewHolder(view) {

        var titleView: TextView = view.findViewById(R.id.tv_login_problem)

        var descView: TextView = view.findViewById(R.id.tv_problem_desc)

        var itemLayout: RelativeLayout = view.findViewById(R.id.rl_problem_item)

        var iconView: ImageView = view.findViewById(R.id.iv_problem_icon)
    }
}
