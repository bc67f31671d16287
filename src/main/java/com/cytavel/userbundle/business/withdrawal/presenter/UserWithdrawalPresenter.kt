/*
 * Declares the contract between the withdrawal screen and its presenter. The screen forwards its
 * start intent, readiness, amount edits, account actions and activity results to the presenter.
 * The presenter answers through the nested View, which renders the title, tips, amount, accounts
 * and notices.
 */
package com.cytavel.userbundle.business.withdrawal.presenter

import android.content.Intent
import com.cytavel.bundlelibrary.business.presenter.common.BaseView
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean
import com.cytavel.userbundle.business.balancedetail.model.entity.WithdrawDetailEntity

/** Withdrawal of the balance ("2") or of red packet money ("1") to a bound account. */
interface UserWithdrawalPresenter : BasePresenter {
    fun onReady()
    fun initWithIntent(intent: Intent)
    /**
     * firstData is nullable, so an implementation must cope with having no replacement account to
     * show after the deletion.
     */
    fun onAccountDeleted(deleteData: UserPayAccountInfoBean, firstData: UserPayAccountInfoBean?)
    fun onAmountChanged(num: String)
    fun withdrawAll()
    fun getBindAccountChannelList()
    fun onWithdrawClick(text: String)
    fun addAccount()
    fun openRulePage()
    fun onTipsActionClick(tips: WithdrawDetailEntity.Tips)
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
    fun getAccountResourceId(type: String): Int
    fun showAccountList()
    fun showSelectedAccount(data: UserPayAccountInfoBean)
    /**
     * money is nullable, so an implementation must check the amount before it uses it.
     */
    fun confirmWithdrawal(money: String?)

    /**
     * Extends the shared error, loading and message view contracts, so one reference drives those
     * states and the withdrawal-specific calls.
     */
    interface View : ErrorMessageView, LoadingView, MessageView, BaseView {
        fun setTitle(text: String)
        fun setRuleText()
        fun showTips(tips: WithdrawDetailEntity.Tips?)
        fun showRedPacketNotice(text: String)
        fun showInputNotice(tagStr: String, tagColor: Int)
        fun setPrice(price: String)
        // inputEditAble decides whether the user may still edit the amount once it is set.
        fun setPriceInput(price: String, inputEditAble: Boolean)
        fun showAccount(accountName: String, accountDetail: String, drawIcon: Int, becomeWithActivity: String?)
        fun showAddAccount()
        fun showAccountList(userPayAccountList: List<UserPayAccountInfoBean>)
        fun hideAccountList()
        fun showBalanceNotice(text: String)
        fun showBalanceHint(text: String)
    }
}
