/*
 * Runs a withdrawal screen with two flows, red-packet withdrawal when fromType is "1" and balance
 * withdrawal when it is "2". initWithIntent sets fromType and the amount limits, either from the
 * passed detail entity or by fetching it, and each onResume reloads the bound payout accounts and
 * selects the first one. Typed amounts are checked against 0.1 and maxAmount. confirmWithdrawal
 * then submits directly or after an ID-card check, and balance withdrawals pass through a confirm
 * dialog first. The fields fromType, maxAmount, hasGiveAmount, payAccountList and selectedAccount
 * are shared by all of these steps.
 */
package com.cytavel.userbundle.business.withdrawal.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.EmptyUtils
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.userbundle.business.account.add.ali.UserAddAliAccountActivity
import com.cytavel.userbundle.business.account.bindaccounttypelist.UseBindAccountTypeListActivity
import com.cytavel.userbundle.business.account.model.api.GetBindAccountChannelListRequest
import com.cytavel.userbundle.business.account.model.entity.UserAccountType
import com.cytavel.userbundle.business.account.model.entity.UserPayAccountInfoBean
import com.cytavel.userbundle.business.account.model.service.UserAccountService
import com.cytavel.userbundle.business.balancedetail.BalanceService
import com.cytavel.userbundle.business.balancedetail.model.api.WithdrawDetailAction
import com.cytavel.userbundle.business.balancedetail.model.entity.WithdrawDetailEntity
import com.cytavel.userbundle.business.view.VerifyIdCardAlertDialog
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.RegexUtils

import java.math.BigDecimal

import kotlinx.coroutines.launch

class UserWithdrawalPresenterImpl constructor(
    context: Context,
    val view: UserWithdrawalPresenter.View
) : AbstractPresenter(context, view), UserWithdrawalPresenter {

    companion object {
        /**
         * Compared with the response code of a failed balance withdrawal, where it opens the
         * Alipay re-authorization dialog; it is not used as an activity request code here.
         */
        const val REQUEST_CODE_WITHDRAW = 5003
        const val FLAG_NONE = 0
        const val PAGE_LIMIT = 6
    }

    /**
     * Upper bound for the entered amount. While it is zero, withdrawAll does nothing and every
     * amount of 0.1 or more counts as too large.
     */
    private var maxAmount = BigDecimal(0)
    private var giveAmount = BigDecimal(0)
    /**
     * Derived only in updateAmountView. It picks the notice strings and which confirm dialog a
     * balance withdrawal shows.
     */
    private var hasGiveAmount = false

    private var payAccountList: List<UserPayAccountInfoBean>? = null
    /**
     * Set to the first loaded account, to the user's pick, to the fallback after a deletion, or to
     * an Alipay account returned from binding.
     */
    private var selectedAccount: UserPayAccountInfoBean? = null

    // "1": red packet withdrawal, "2": balance withdrawal
    private var fromType: String = ""
    /**
     * Forwarded unchanged to every binding screen this presenter opens.
     */
    private var aliPayNeedAuthSwitch = true
    /**
     * While false in the balance flow, addAccount goes straight to Alipay binding and allows only
     * one Alipay account.
     */
    private var bindingBankCardSwitch = false
    private var ruleUrl: String? = ""

    /**
     * Lets applyWithdrawDetail take effect only once, so a later detail response cannot overwrite
     * the amounts.
     */
    private var firstLoad = true
    private var settleWithdrawTip = ""
    /**
     * Built on first access and then reused, so the isShowing check in confirmWithdrawal sees the
     * same instance each time.
     */
    private val verifyIdCardDialogLazy = lazy { VerifyIdCardAlertDialog(context) }

    private val verifyIdCardDialog: VerifyIdCardAlertDialog
        get() = verifyIdCardDialogLazy.value

    /**
     * A value of "1" skips the ID check. firstSixOfIdCard is shown in the dialog and prefixed to
     * the digits the user enters.
     */
    private var certificateType = ""
    private var firstSixOfIdCard = ""

    init {
        UbtUtil.addPageView("APP_余额提现页", "余额", null)
    }

    override fun onResume() {
        super.onResume()
        getBindAccountChannelList()
    }

    override fun onReady() {
    }

    /**
     * With no extras the screen is closed. The detail entity is read as a Serializable first, then
     * parsed from the JSON extra.
     */
    override fun initWithIntent(intent: Intent) {
        val extras = intent.extras
        if (extras == null) {
            view.finish()
            return
        }
        val withdrawData = (extras.getSerializable("user_withdraw_data") as WithdrawDetailEntity?)
            ?: JsonUtils.fromJson(extras.getString("user_withdraw_data_json", ""), WithdrawDetailEntity::class.java)
        certificateType = withdrawData?.certificateType ?: ""
        firstSixOfIdCard = withdrawData?.firstSixOfIdCard ?: ""
        // A missing type defaults to "2". Any other value skips both branches, leaving the title
        // and notice unset.
        fromType = extras.getString("user_open_withdraw_type") ?: "2"
        if (fromType == "1") {
            view.setTitle(getString(R.string.user_string_balance_redpacket_withdrawal))
            view.showRedPacketNotice(getString(R.string.user_string_withdrawal_notice))
            // BigDecimal(String) throws NumberFormatException if the extra is not numeric. A
            // missing extra becomes "0".
            maxAmount = BigDecimal(extras.getString("user_withdrawal_max_amount") ?: "0")
            updateAmountView()
        } else if (fromType == "2") {
            view.setTitle(getString(R.string.cash_title))
            var isHasSettleAmount = false
            settleWithdrawTip = ConfigCenterManager.requireInstance().getModuleAccessor("pay").getString("settle_withdraw_tip", "") ?: ""
            if (withdrawData != null) {
                applyWithdrawDetail(withdrawData)
                isHasSettleAmount = hasSettleAmount(withdrawData)
            } else {
                // Without a passed entity, the add-account state is shown and the detail is
                // fetched. isHasSettleAmount stays false, so the default notice is used.
                notifyViewClose()
                requestBalanceWithdrawInfo()
            }
            // Example: settleAmount "12.5" with a non-blank config tip shows the tip; a blank
            // settleAmount counts as "0" and shows cash_notice.
            val text = if (isHasSettleAmount && settleWithdrawTip.isNotBlank()) settleWithdrawTip else getString(R.string.cash_notice)
            view.showBalanceNotice(text)
        }
    }

    /**
     * Acts only when the deleted entry equals the current selection. It then switches to
     * firstData, or shows the add-account state when there is none.
     */
    override fun onAccountDeleted(deleteData: UserPayAccountInfoBean, firstData: UserPayAccountInfoBean?) {
        if (selectedAccount != null && selectedAccount == deleteData) {
            if (firstData != null) {
                selectedAccount = firstData
                view.showAccount(EmptyUtils.checkString(firstData.name), EmptyUtils.checkString(firstData.account), getAccountResourceId(firstData.bindingCardType ?: ""), firstData.activityMsg ?: "")
            } else {
                notifyViewClose()
            }
        }
    }

    /**
     * The checks run in order: format, empty, then range. Example with maxAmount 50 and no give
     * amount: "0.05" gives notice6 in orange, "60" gives notice3 in orange, and "20" gives notice1
     * in grey with "50".
     */
    override fun onAmountChanged(num: String) {
        val tagNoticeRes= if (!RegexUtils.isValidAmount(num)) {
            Pair(getString(R.string.cash_tag_notice5), context.resources.getColor(R.color.color_ff5904))
        } else if (num.isEmpty()) {
            Pair(getString(if (!hasGiveAmount) R.string.cash_tag_notice1 else R.string.cash_tag_notice2, maxAmount.toString()), context.resources.getColor(R.color.color_666666))
        } else {
            val amount = BigDecimal(num)
            if (amount < BigDecimal("0.1")) {
                Pair(getString(R.string.cash_tag_notice6), context.resources.getColor(R.color.color_ff5904))
            } else if (amount > maxAmount) {
                Pair(getString(if (hasGiveAmount) R.string.cash_tag_notice4 else R.string.cash_tag_notice3, maxAmount.toString()), context.resources.getColor(R.color.color_ff5904))
            } else {
                Pair(getString(if (!hasGiveAmount) R.string.cash_tag_notice1 else R.string.cash_tag_notice2, maxAmount.toString()), context.resources.getColor(R.color.color_666666))
            }
        }
        view.showInputNotice(tagNoticeRes.first, tagNoticeRes.second)
    }

    /**
     * Fills the input with maxAmount as BigDecimal.toString, so scale is kept, e.g. "50.00".
     */
    override fun withdrawAll() {
        if (maxAmount.signum() == 0) {
            return
        }
        view.setPrice(maxAmount.toString())
    }

    /**
     * The channel name depends on fromType, and an unset fromType requests "balanceWithdraw". Each
     * successful call resets the selection to the first entry. An empty list or a failed call
     * shows the add-account state.
     */
    override fun getBindAccountChannelList() {
        view.showLoading()
        coroutine.launch {
            val response = UserNetClient.create(UserAccountService::class.java)
                .getBindAccountChannelList(GetBindAccountChannelListRequest(DBAccessor.getInstance().userDBAccessor.userGuid, if (fromType == "1") "redEnvelopeWithdraw" else "balanceWithdraw"))
                .await(this@UserWithdrawalPresenterImpl)
            if (response.isSuccess) {
                view.hideLoading()
                val payAccountData = response.data
                payAccountList = payAccountData.payAccountList
                var aliPayActivityMsg = payAccountData.aliPayMsg ?: ""
                aliPayNeedAuthSwitch = payAccountData.aliPayNeedAuthSwitch
                bindingBankCardSwitch = payAccountData.bindingBankCardSwitch
                val tempList = payAccountList
                if (!tempList.isNullOrEmpty()) {
                    if (aliPayActivityMsg.isNotBlank()) {
                        for (accountItem in tempList) {
                            if (accountItem.bindingCardType == UserAccountType.ALI_ACCOUNT.bindingCardType) {
                                // Changes the list items in place, so showSelectedAccount later
                                // shows the message for Alipay entries.
                                accountItem.activityMsg = aliPayActivityMsg
                            }
                        }
                    }
                    selectedAccount = tempList[0]
                    refreshAccountView()
                } else {
                    notifyViewClose()
                }
            } else {
                view.hideLoading()
                notifyViewClose()
            }
        }
    }

    override fun onWithdrawClick(text: String) {
        confirmWithdrawal(text)
    }

    /**
     * In the balance flow without the bank-card switch, one bound Alipay account is enough to
     * block adding another. That path, and an unknown fromType, return before the account list is
     * hidden.
     */
    override fun addAccount() {
        if (fromType == "2") {
            if (!bindingBankCardSwitch) {
                var aliaccountCount = 0
                payAccountList?.let {
                    for (accountItem in it) {
                        if (accountItem.bindingCardType == UserAccountType.ALI_ACCOUNT.bindingCardType) {
                            aliaccountCount++
                        }
                    }
                }
                if (aliaccountCount != 0) {
                    view.showMessage(getString(R.string.user_string_withdrawal_add_account_ali_account_limit_tips_2))
                    return
                }
                val bundle = Bundle()
                bundle.putString("user_open_type", fromType)
                bundle.putBoolean("bind_ali_pay_need_auth_switch", aliPayNeedAuthSwitch)
                UserAddAliAccountActivity.start(context, bundle)
            } else {
                openBindAccountTypeList("2", payAccountList)
            }
        } else if (fromType == "1") {
            openBindAccountTypeList("1", payAccountList)
        } else {
            return
        }
        view.hideAccountList()
    }

    /**
     * Does nothing until applyWithdrawDetail has stored a non-blank rule URL.
     */
    override fun openRulePage() {
        if (ruleUrl.isNullOrBlank()) {
            return
        }
        WebStarter.newInstance(context).url(ruleUrl).start()
    }

    /**
     * Opens the tip's action URL only when it is non-blank.
     */
    override fun onTipsActionClick(tips: WithdrawDetailEntity.Tips) {
        tips.actionUrl?.takeIf { it.isNotBlank() }?.let { WebStarter.newInstance(context).url(it).start() }
    }

    /**
     * requestCode is not checked. Result code 1002 with both extras builds a local Alipay account
     * with an empty guid and selects it, without adding it to payAccountList.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?
    ) {
        if (resultCode == 1002 && intent != null) {
            val aliAccount = intent.getStringExtra("key_result_ali_account")
            val aliAccountName = intent.getStringExtra("key_result_ali_account_name")
            if (!aliAccount.isNullOrBlank() && !aliAccountName.isNullOrBlank()) {
                val account = UserPayAccountInfoBean()
                account.name = aliAccountName
                account.guid = ""
                account.bindingCardType = UserAccountType.ALI_ACCOUNT.bindingCardType
                account.unencryptedAccount = aliAccount
                account.account = aliAccount
                selectedAccount = account
                refreshAccountView()
            }
        }
    }

    /**
     * Unknown or empty types get the bank icon, while findAccountTypeByCardType falls back to
     * Alipay instead.
     */
    override fun getAccountResourceId(type: String): Int {
        return (when (type) {
            UserAccountType.ALI_ACCOUNT.bindingCardType -> UserAccountType.ALI_ACCOUNT
            UserAccountType.WECHAT_ACCOUNT.bindingCardType -> UserAccountType.WECHAT_ACCOUNT
            UserAccountType.BANK_ACCOUNT.bindingCardType -> UserAccountType.BANK_ACCOUNT
            else -> UserAccountType.BANK_ACCOUNT
        }).resourceId
    }

    override fun showAccountList() {
        payAccountList?.let {
            view.showAccountList(it)
        }
    }

    override fun showSelectedAccount(data: UserPayAccountInfoBean) {
        selectedAccount = data
        view.showAccount(EmptyUtils.checkString(data.name), EmptyUtils.checkString(data.account), getAccountResourceId(data.bindingCardType
            ?: ""), data.activityMsg ?: "")
    }

    private fun findAccountTypeByCardType(type: String): UserAccountType {
        for (accountItem in UserAccountType.values()) {
            if (type == accountItem.bindingCardType) {
                return accountItem
            }
        }
        return UserAccountType.ALI_ACCOUNT
    }

    /**
     * Each failing check sets a message id that is shown at the end. Example with maxAmount 100:
     * "100.00" passes, "100.01" gives balance_not_enough, and "0.09" gives min_amount.
     */
    override fun confirmWithdrawal(money: String?) {
        var tipsId = -1
        when {
            (payAccountList.isNullOrEmpty()) -> tipsId = R.string.user_withdrawal_tips_input_account
            money.isNullOrBlank() -> tipsId = R.string.user_withdrawal_tips_input_empty
            !RegexUtils.isValidAmount(money) -> tipsId = R.string.user_withdrawal_tips_input_error
            else -> {
                val amount = BigDecimal(money)
                when {
                    amount < BigDecimal("0.1") -> tipsId = R.string.user_withdrawal_tips_input_min_amount
                    amount > maxAmount -> tipsId = R.string.user_withdrawal_tips_input_balance_not_enough
                    else -> {
                        // The isShowing guard stops a second tap from reopening the dialog, and
                        // each call replaces the confirm listener with one holding the current
                        // amount.
                        if (certificateType.isNotBlank() && certificateType == "1") {
                            submitWithdraw(money)
                        } else {
                            if(!verifyIdCardDialog.isShowing){
                                verifyIdCardDialog.setFirstSixText(firstSixOfIdCard)
                                verifyIdCardDialog.onClickConfirmBtnListener = {
                                    verifyUserInfo(firstSixOfIdCard + it, money)
                                }
                                verifyIdCardDialog.show()
                            }

                        }
                        // Returns early so that showMessage is skipped while tipsId is still -1.
                        return
                    }
                }
            }
        }
        view.showMessage(getString(tipsId))
    }

    private fun refreshAccountView() {
        selectedAccount?.let {
            // A blank name is replaced by the account type's accountName, found from
            // bindingCardType.
            view.showAccount(if (it.name.isNullOrBlank()) findAccountTypeByCardType(EmptyUtils.checkString(it.bindingCardType)).accountName else it.name ?: "", EmptyUtils.checkString(it.account), getAccountResourceId(it.bindingCardType ?: ""), it.activityMsg ?: "")
        }
    }

    private fun notifyViewClose() {
        // Only asks the view to show its add-account state. It is also called after a successful
        // withdrawal.
        view.showAddAccount()
    }

    /**
     * Loading is hidden and the detail applied only when the response succeeds.
     */
    private fun requestBalanceWithdrawInfo() {
        view.showLoading()
        coroutine.launch {
            val response = UserNetClient.create(BalanceService::class.java).withdrawDetail(
                WithdrawDetailAction()
            ).await(this@UserWithdrawalPresenterImpl)
            if (response.isSuccess) {
                view.hideLoading()
                applyWithdrawDetail(response.data)
            }
        }
    }

    private fun applyWithdrawDetail(entity: WithdrawDetailEntity) {
        // giveAmount and maxAmount default to "0". updateAmountView must run after both are set,
        // because it derives hasGiveAmount from giveAmount.
        if (firstLoad) {
            giveAmount = BigDecimal(entity.giveAmount ?: "0")
            maxAmount = BigDecimal(entity.maxAmount ?: "0")
            ruleUrl = entity.ruleUrl
            if (!ruleUrl.isNullOrBlank()) {
                view.setRuleText()
            }
            updateAmountView()
            view.showTips(entity.tips)
            firstLoad = false
        }
    }

    /**
     * Example: giveAmount 5 and maxAmount 50 give a hint built from cash_withdrawal with "5" and
     * notice2 with "50". In the red-packet flow the quick amount is prefilled with maxAmount.
     */
    private fun updateAmountView() {
        hasGiveAmount = giveAmount > BigDecimal(0)
        val quickAmountText = if (fromType == "1") maxAmount.toString() else ""
        var giveAmountText = if (hasGiveAmount) getString(R.string.cash_withdrawal, giveAmount.toString()) else ""
        val tagNoticeText = getString(if (hasGiveAmount) R.string.cash_tag_notice2 else R.string.cash_tag_notice1, maxAmount.toString())
        view.setPriceInput(quickAmountText, fromType == "2")
        view.showBalanceHint(giveAmountText)
        view.showInputNotice(tagNoticeText, context.resources.getColor(R.color.color_666666))
    }

    /**
     * The balance flow needs a selected account and picks the dialog by hasGiveAmount. The
     * red-packet flow posts the amount straight away with loading shown.
     */
    private fun submitWithdraw(money: String) {
        if (fromType == "2") {
            selectedAccount?.let {
                val accountType = it.bindingCardType ?: ""
                val userName = it.name ?: ""
                val account = it.account ?: ""
                if (hasGiveAmount) {
                    showWithdrawConfirmDialog(accountType, money, account, userName)
                } else {
                    showBankWithdrawConfirmDialog(accountType, money, account, userName)
                }
            }
        } else {
            view.showLoading()
            requestRedPacketWithdraw(money)
        }
    }

    /**
     * The title shows giveAmount. The message picks the card or generic string by type, then adds
     * a new line with the fourth argument followed by the third.
     */
    private fun showWithdrawConfirmDialog(accountType: String, money: String, userName: String, bindCard: String) {
        // Confirm dismisses the dialog and then sends the balance request, while cancel only
        // dismisses it.
        HMUIDialogHelper.Builder02(context)
            .setMessage(getString(if (accountType.isNotBlank() && accountType == UserAccountType.BANK_ACCOUNT.bindingCardType) {
                R.string.cash_withdrawal_card_title
            } else {
                R.string.cash_withdrawal_title
            }) + "\n$bindCard $userName").setTitle(getString(R.string.cash_withdrawal, giveAmount.toString()))
            .setButton(IDialogContentProvider.ButtonParams().apply {
                setType(1)
                setText(context.getString(R.string.cash_withdrawal_cancel))
                setClickListener {
                    HMUIDialogHelper.dismiss3(it)
                }
            }).setButton(IDialogContentProvider.ButtonParams().apply {
                setType(0)
                setText(context.getString(R.string.cash_withdrawal_enable))
                setClickListener {
                    HMUIDialogHelper.dismiss3(it)
                    requestBalanceWithdraw(money)
                }
            }).build().show()
    }

    private fun showBankWithdrawConfirmDialog(accountType: String, money: String, userName: String, bindCard: String) {
        // Same as the dialog above, but built with Builder04 and no title.
        HMUIDialogHelper.Builder04(context)
            .setMessage(getString(if (accountType.isNotBlank() && accountType == UserAccountType.BANK_ACCOUNT.bindingCardType) {
                R.string.cash_withdrawal_card_title
            } else {
                R.string.cash_withdrawal_title
            }) + "\n$bindCard $userName")
            .setButton(IDialogContentProvider.ButtonParams().apply {
                setType(1)
                setText(context.getString(R.string.cash_withdrawal_cancel))
                setClickListener {
                    HMUIDialogHelper.dismiss3(it)
                }
            })
            .setButton(IDialogContentProvider.ButtonParams().apply {
                setType(0)
                setText(context.getString(R.string.cash_withdrawal_enable))
                setClickListener {
                    HMUIDialogHelper.dismiss3(it)
                    requestBalanceWithdraw(money)
                }
            })
            .build().show()
    }

    // Asks the user to authorize the selected Alipay account again
    private fun showAliAccountAuthDialog(message: String) {
        // Confirm reopens Alipay binding with the selected account's unencrypted value under
        // key_ali_account, while "next time" only dismisses.
        HMUIDialogHelper.Builder04(context)
            .setMessage(message)
            .setButton(IDialogContentProvider.ButtonParams().apply {
                setType(1)
                setText(context.getString(R.string.user_string_next_time))
                setClickListener {
                    HMUIDialogHelper.dismiss3(it)
                }
            })
            .setButton(IDialogContentProvider.ButtonParams().apply {
                setType(0)
                setText(context.getString(R.string.fine))
                setClickListener {
                    HMUIDialogHelper.dismiss3(it)
                    selectedAccount?.let { account ->
                        val bundle = Bundle()
                        bundle.putString("user_open_type", fromType)
                        bundle.putBoolean("bind_ali_pay_need_auth_switch", aliPayNeedAuthSwitch)
                        bundle.putString("key_ali_account", account.unencryptedAccount ?: "")
                        UserAddAliAccountActivity.start(context, bundle)
                    }
                }
            })
            .build().show()
    }

    /**
     * Alipay and bank accounts are counted separately, and entries of any other type add to
     * neither count.
     */
    private fun openBindAccountTypeList(type: String, list: List<UserPayAccountInfoBean>?) {
        var bindAliAccountNum = 0
        var bindBankAccountNum = 0
        list?.let {
            for (accountItem in it) {
                if (accountItem.bindingCardType?.let { cardType -> cardType == UserAccountType.ALI_ACCOUNT.bindingCardType } == true) {
                    bindAliAccountNum++
                } else if (accountItem.bindingCardType?.let { cardType -> cardType == UserAccountType.BANK_ACCOUNT.bindingCardType } == true) {
                    bindBankAccountNum++
                }
            }
        }
        val bundle = Bundle()
        bundle.putString("user_open_withdraw_type", type)
        bundle.putInt("bind_withdraw_ali_account_num", bindAliAccountNum)
        bundle.putInt("bind_withdraw_bank_account_num", bindBankAccountNum)
        bundle.putBoolean("bind_ali_pay_need_auth_switch", aliPayNeedAuthSwitch)
        UseBindAccountTypeListActivity.start(context, bundle)
    }

    // Checks the entered ID card digits before the withdrawal is submitted
    private fun verifyUserInfo(idCardText: String, money: String) {
        // On success the dialog is dismissed and the withdrawal submitted. On failure the dialog
        // stays open for another try.
        coroutine.launch {
            val result = UserNetClient.create(BalanceService::class.java).verifyUserInfo(idCardText)
                .await(this@UserWithdrawalPresenterImpl)
            if (result.isSuccess) {
                verifyIdCardDialog.dismiss()
                submitWithdraw(money)
            }
        }
    }

    /**
     * The loading shown by submitWithdraw is hidden only when this call succeeds.
     */
    private fun requestRedPacketWithdraw(money: String) {
        coroutine.launch {
            val result = UserNetClient.create(BalanceService::class.java).redPacketWithdraw(money)
                .await(this@UserWithdrawalPresenterImpl)
            if (result.isSuccess) {
                view.hideLoading()
                notifyViewClose()
            }
        }
    }

    /**
     * Does nothing without a selected account. A failed call hides loading, and only a code equal
     * to REQUEST_CODE_WITHDRAW shows the re-authorization dialog with the server message.
     */
    private fun requestBalanceWithdraw(money: String) {
        selectedAccount?.let {
            view.showLoading()
            coroutine.launch {
                val result = UserNetClient.create(BalanceService::class.java).balanceWithdraw(money, it)
                    .await(this@UserWithdrawalPresenterImpl)
                if (result.isSuccess) {
                    view.hideLoading()
                    notifyViewClose()
                } else {
                    view.hideLoading()
                    if (result.code == REQUEST_CODE_WITHDRAW) {
                        showAliAccountAuthDialog(result.msg ?: "")
                    }
                }
            }
        }
    }

    /**
     * A blank value counts as "0" and an unparsable one as false. Example: "0.00" gives false, "3"
     * gives true.
     */
    private fun hasSettleAmount(entity: WithdrawDetailEntity): Boolean {
        return (if (entity.settleAmount.isNullOrBlank()) "0" else entity.settleAmount
            ?: "0").toBigDecimalOrNull()?.let { it > BigDecimal("0") } ?: false
    }

}
