/*
 * Runs the balance withdrawal screen as a passive view driven by UserWithdrawalPresenterImpl. It
 * forwards clicks, amount edits and activity results to the presenter, and draws whatever the
 * presenter pushes back through the UserWithdrawalPresenter.View callbacks. The presenter only
 * gets the launching intent after it is registered and the views are wired, so its first callbacks
 * find listeners in place. Whether the amount is editable, as set in setPriceInput, decides
 * whether the text watcher and clear icon are active. The balance and red-packet notice areas hide
 * each other.
 */
package com.cytavel.userbundle.business.withdrawal

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.cytavel.allpay.paycomponent.view.BottomDialog
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.bundlelibrary.business.view.NoDoubleClickListener
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.magiccube.utils.hasContent
import com.cytavel.ui.view.HMUITopBar
import com.cytavel.userbundle.business.account.list.view.UserBindAccountListView
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean
import com.cytavel.userbundle.business.balancedetail.model.entity.WithdrawDetailEntity
import com.cytavel.userbundle.business.cash.EditInputFilter
import com.cytavel.userbundle.business.withdrawal.presenter.UserWithdrawalPresenter
import com.cytavel.userbundle.business.withdrawal.presenter.UserWithdrawalPresenterImpl
import com.cytavel.userbundle.utils.UserUtils

import kotlinx.android.synthetic.main.activity_withdrawal.*

class UserWithdrawalActivity : BaseBackActivity(),View.OnClickListener,HMUITopBar.OnLeftActionClickListener,TextWatcher,UserWithdrawalPresenter.View{


    companion object {
        const val WITHDRAW_TYPE_FIRST = "1"
        const val WITHDRAW_TYPE_SECOND = "2"
        const val EXTRA_WITHDRAW_DATA = "user_withdraw_data"
        const val EXTRA_WITHDRAW_DATA_JSON = "user_withdraw_data_json"
        const val EXTRA_WITHDRAWAL_MAX_AMOUNT = "user_withdrawal_max_amount"
        //跳转提现方式
        const val EXTRA_OPEN_WITHDRAW_TYPE = "user_open_withdraw_type"

        /**
         * Copies the caller's bundle into the intent extras as they are, and the presenter reads
         * that intent in initWithIntent.
         */
        @JvmStatic
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, UserWithdrawalActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    // Lazy, so the presenter is built the first time init touches it, with this activity as both
    // its context and its view.
    private val presenter: UserWithdrawalPresenter by lazy { UserWithdrawalPresenterImpl(this, this) }
    // Built once and reused. showAccountList swaps in new content each time it opens the dialog.
    private val selectAccountDialog by lazy { BottomDialog(this, com.cytavel.majia.R.style.payDialog) }
    // Guards only onClick(View). The account row uses NoDoubleClickListener instead.
    private val doubleTapCheck = DoubleTapCheck()

    override fun getContentView(): Int {
        return com.cytavel.majia.R.layout.activity_withdrawal
    }

    // The order matters: the presenter must be registered and the listeners set before
    // initWithIntent triggers View callbacks such as setPriceInput.
    override fun init() {
        super.init()
        setPresenter(presenter)
        initViews()
        presenter.initWithIntent(intent)
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the presenter whatever the requestCode, and the presenter decides
        // what each one means.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    // The no-argument overload is the top bar's left action, which closes the screen.
    override fun onClick() {
        finish()
    }

    override fun onClick(v: View?) {
        // A tap that comes too soon after the last one is dropped whole, including a tap on the
        // clear icon.
        if(!doubleTapCheck.isNotDoubleTap()){
            return
        }

        when(v) {
            // Clearing goes through onTextChanged, so the presenter also gets an empty amount and
            // the icon hides.
            clearInputNumIv -> withdrawNumEdit.setText("")
            withdrawAllTv -> presenter.withdrawAll()
            // Sends the raw field text, and the presenter checks the amount.
            withdrawTv -> presenter.onWithdrawClick(withdrawNumEdit.text.toString())
        }
    }

    // Only attached when input is editable. It fires on typing and also on setText calls from
    // setPrice, setPriceInput and the clear icon.
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        presenter.onAmountChanged(s.toString())

        // INVISIBLE keeps the icon's layout space, while setPriceInput uses GONE.
        clearInputNumIv.visibility = if(s.isNotEmpty()) View.VISIBLE else View.INVISIBLE
    }

    private fun initViews(){
        mTopBar.setOnLeftClickListener(this)
        UserUtils.setHintTextSize(withdrawNumEdit, 14, resources.getString(com.cytavel.majia.R.string.cash_nums_hint))

        withdrawTv.setOnClickListener(this)
        withdrawAllTv.setOnClickListener(this)
    }

    /**--------------------------实现[UserWithdrawalPresenter.View]的实现方法--------------------------------*/
    override fun setTitle(text: String) {
        mTopBar.titleText = text
    }

    override fun setRuleText() {
        mTopBar.setRightText(getString(com.cytavel.majia.R.string.cash_rule))
        mTopBar.setOnRightTextClickListener {
            presenter.openRulePage()
        }
    }


    override fun showTips(tips: WithdrawDetailEntity.Tips?) {
        // The tip needs both a message and an action. If either is missing, the block stays hidden
        // and no exposure event is sent.
        if (tips == null || tips.message.isNullOrEmpty() || tips.action.isNullOrEmpty()) {
            viewTips.visibility = View.GONE
            return
        }
        val event = ExposeEvent(
            "bike",
            "APP_余额提现页",
            "withdrawal_marketing",
            "withdrawal_marketing",
            1
        )
        // Tracked on every call that shows a tip, so calling it again logs again.
        HiUBT.getInstance().track(event)
        viewTips.visibility = View.VISIBLE
        tvMessage.text = tips.message
        tvAction.text = tips.action

        // Color.parseColor throws on a bad string. The catch keeps the default action colour and
        // still reaches the click listener below.
        try {
            if (tips.actionColor.hasContent()) {
                val colorInt = Color.parseColor(tips.actionColor)
                tvAction.setTextColor(colorInt)
                imgActionArrow.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The lambda captures this tips object, so a later call with other tips replaces the
        // target.
        viewAction.setOnClickListener {
            presenter.onTipsActionClick(tips)
        }
    }

    override fun showRedPacketNotice(text: String) {
        redPacketWithdrawNoticeTv.text = text
        redPacketWithdrawNoticeTv.visibility = View.VISIBLE
        // The red-packet notice and the balance notice never show together, and showBalanceNotice
        // does the reverse.
        balanceWithdrawalNoticeRl.visibility = View.GONE
    }

    override fun showInputNotice(tagStr: String, tagColor: Int) {
        withdrawInputNoticeTv.text = tagStr
        withdrawInputNoticeTv.setTextColor(tagColor)
    }

    fun clearHook() {

    }

    override fun setPrice(price: String) {
        // Focusing first and then moving the cursor to the end lets the user keep typing after the
        // filled-in amount, for example after a withdraw-all value.
        withdrawNumEdit.requestFocus()
        withdrawNumEdit.setText(price)
        withdrawNumEdit.setSelection(withdrawNumEdit.text.toString().length)
    }

    override fun setPriceInput(price: String, inputEditAble: Boolean) {
        // The filter, watcher and clear-icon click are only attached in editable mode, so a
        // read-only amount never reaches onAmountChanged.
        if (inputEditAble) {
            withdrawNumEdit.filters = arrayOf(EditInputFilter())
            withdrawNumEdit.addTextChangedListener(this)
            clearInputNumIv.setOnClickListener(this)
            withdrawNumEdit.requestFocus()
        }
        withdrawNumEdit.isEnabled = inputEditAble
        withdrawNumEdit.setText(price)
        withdrawNumEdit.setSelection(withdrawNumEdit.text.toString().length)
        // For example, if the field is editable and price is "", the icon is GONE. It is also GONE
        // whenever the field is disabled, whatever the price.
        clearInputNumIv.visibility = if (!inputEditAble || price.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun showAccount(accountName: String, accountDetail: String, drawIcon: Int, becomeWithActivity: String?) {
        accountTitleTv.text = accountName
        accountDescTv.text = accountDetail
        accountDescTv.visibility = View.VISIBLE
        // A null activity message clears the text so a previous one does not linger.
        accountActivityMsgTv.text = becomeWithActivity ?: ""
        accountIconIv.setImageResource(drawIcon)
        // Tapping a bound account asks the presenter for the list, which comes back through
        // showAccountList.
        accountRlt.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                presenter.showAccountList()
            }
        })
    }

    // Used when no account is bound, and the row then starts adding an account instead of picking
    // one.
    override fun showAddAccount() {
        accountTitleTv.text = getString(com.cytavel.majia.R.string.user_string_add_account)
        accountDescTv.visibility = View.GONE
        accountIconIv.setImageResource(com.cytavel.majia.R.drawable.withdraw_bank_icon)
        accountRlt.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                presenter.addAccount()
            }
        })
    }

    override fun showAccountList(userPayAccountList: List<UserPayAccountInfoBean>) {
        // A call while the dialog is open is ignored, so the list is not rebuilt under the user.
        if (!selectAccountDialog.isShowing) {
            selectAccountDialog.apply {
                // A fresh list view over a mutable copy is built on each opening, so edits made in
                // the view do not touch the caller's list.
                setContentView(UserBindAccountListView(this@UserWithdrawalActivity).apply {
                    setList(userPayAccountList.toMutableList())
                    setOnAccountSelectListener(object : UserBindAccountListView.OnAccountSelectListener {
                        override fun onItemClick(data: UserPayAccountInfoBean) {
                            // The presenter updates the account row first, and then the dialog
                            // closes.
                            presenter.showSelectedAccount(data)
                            selectAccountDialog.dismiss()
                        }

                        override fun onItemDeleteClick(deleteData: UserPayAccountInfoBean, firstData: UserPayAccountInfoBean) {
                            // The dialog stays open. The presenter gets the deleted item and the
                            // list's current first item, for example to fall back to it.
                            presenter.onAccountDeleted(deleteData, firstData)
                        }

                        override fun onMoreClick() {
                            // The dialog is not closed here. The presenter can call
                            // hideAccountList if needed.
                            presenter.addAccount()
                        }
                    })
                    setOnCloseClickListener(object : UserBindAccountListView.OnCloseClickListener {
                        override fun onCloseClick() {
                            selectAccountDialog.dismiss()
                        }
                    })
                })
            }
            selectAccountDialog.show()
        }
    }

    override fun hideAccountList() {
        if (selectAccountDialog.isShowing) {
            selectAccountDialog.dismiss()
        }
    }

    override fun showBalanceNotice(text: String) {
        if (text.isBlank()) {
            balanceWithdrawalNoticeRl.visibility = View.GONE
        } else {
            // One message with one colour is passed to the scrolling notice view.
            balanceNoticeTv.setDataAndScroll(mutableListOf(text), mutableListOf(com.cytavel.majia.R.color.user_color_FF5600))
            balanceWithdrawalNoticeRl.visibility = View.VISIBLE
        }
        // This always runs, even when the text is blank, so neither notice shows after a blank
        // call.
        redPacketWithdrawNoticeTv.visibility = View.GONE
    }

    override fun showBalanceHint(text: String) {
        balanceWithdrawalNoticeTv.text = text
    }

    // Unused. Only onTextChanged reacts to edits.
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }



}
