/*
 * Drives the bind-account-type screen. parseIntent stores the launch extras (existing Alipay and
 * bank counts, the auth switch, the withdraw type) and then fetches the supported account types.
 * It turns each known classification into a row, in the order the server sends them, and passes
 * the list to the view. On selection it enforces the per-type limits and opens the Alipay or bank
 * add screen, forwarding the stored extras. Page view in and out events are reported on resume and
 * pause, and a click event is reported when a type is chosen.
 */
package com.cytavel.userbundle.business.account.bindaccounttypelist.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.networking.http.core.KotlinExtensions
import com.cytavel.userbundle.business.account.add.ali.UserAddAliAccountActivity
import com.cytavel.userbundle.business.account.add.bank.UserAddBankAccountActivity
import com.cytavel.userbundle.business.account.bindaccounttypelist.UseBindAccountTypeListActivity
import com.cytavel.userbundle.business.account.model.api.GetAccountTypeListRequest
import com.cytavel.userbundle.business.account.model.entity.UserAccountType
import com.cytavel.userbundle.business.account.model.entity.UserAccountTypeBean
import com.cytavel.userbundle.business.account.model.service.UserAccountService
import com.cytavel.userbundle.net.UserNetClient

import kotlinx.coroutines.launch

class UserAddAccountListPresenterImpl(context: Context, val view: UserBindAccountTypeListPresenter.View): AbstractPresenter(context, view), UserBindAccountTypeListPresenter {
    /**
     * Defaults stay in place when the intent has no extras. needAuthSwitch starts true to match
     * the default that getBoolean uses.
     */
    private var aliAccountCount = 0
    private var bankAccountCount = 0
    private var needAuthSwitch = true
    private var openWithdrawType = ""
    override fun onResume() {
        super.onResume()
        val pageViewEvent = PageViewEvent("alphapay", "alphapay_addcardtype")
        HiUBT.getInstance().report(pageViewEvent)
    }

    override fun onPause() {
        super.onPause()
        val pageViewOutEvent = PageViewOutEvent("alphapay", "alphapay_addcardtype")
        HiUBT.getInstance().report(pageViewOutEvent)
    }

    /**
     * Runs in the presenter's coroutine scope and updates the view only when response.isSuccess.
     * Classifications that match neither type are skipped because the when has no else. A null
     * list shows an empty list. For example, [bank, ali] with openWithdrawType "2" and aliPayMsg
     * "X" gives a bank row followed by an Alipay row described "X".
     */
    private fun loadAccountTypeList() {
        coroutine.launch {
            val response = KotlinExtensions.await(
                UserNetClient.getInstance().create(UserAccountService::class.java).getAddAccountList(GetAccountTypeListRequest()),
                this@UserAddAccountListPresenterImpl
            )
            if (response.isSuccess) {
                val data = response.data
                val accountTypes = arrayListOf<UserAccountTypeBean>()
                data.paymentInstitutionClassifications?.forEach {
                    when(it){
                        UserAccountType.ALI_ACCOUNT.bindingCardType->{
                            // When openWithdrawType is "1" the Alipay row has no description.
                            // Otherwise it uses aliPayMsg, or blank if that is null.
                            accountTypes.add(buildAccountTypeBean(UserAccountType.ALI_ACCOUNT,if(openWithdrawType=="1") "" else (data.aliPayMsg ?: "")))
                        }
                        UserAccountType.BANK_ACCOUNT.bindingCardType->{
                            accountTypes.add(buildAccountTypeBean(UserAccountType.BANK_ACCOUNT))
                        }
                    }
                }

                view.showAccountTypes(accountTypes)
            }
        }
    }

    /**
     * The load starts even when extras are null, so the list is fetched with the default counts
     * and flags.
     */
    override fun parseIntent(intent: Intent) {
        intent.extras?.apply {
            aliAccountCount = getInt(UseBindAccountTypeListActivity.ALI_ACCOUNT_NUM_EXTRA, 0)
            bankAccountCount = getInt(UseBindAccountTypeListActivity.BANK_ACCOUNT_NUM_EXTRA, 0)
            needAuthSwitch = getBoolean(UseBindAccountTypeListActivity.ALI_PAY_NEED_AUTH_SWITCH_EXTRA, true)
            openWithdrawType = getString("user_open_withdraw_type") ?: ""
        }
        loadAccountTypeList()
    }

    /**
     * Limits are checked before any navigation. aliAccountCount 1 blocks Alipay with a message.
     * bankAccountCount 4 still opens the bank screen and 5 blocks it. A classification matching
     * neither type does nothing.
     */
    override fun onAccountTypeSelected(data: UserAccountTypeBean) {
        if (data.paymentInstitutionClassification == UserAccountType.ALI_ACCOUNT.bindingCardType && aliAccountCount >= 1) {
            view.showMessage(getString(R.string.user_string_withdrawal_add_account_ali_account_limit_tips))
            return
        }
        if (data.paymentInstitutionClassification == UserAccountType.BANK_ACCOUNT.bindingCardType && bankAccountCount >= 5) {
            view.showMessage(getString(R.string.user_string_withdrawal_add_account_bank_account_limit_tips))
            return
        }

        when (data.paymentInstitutionClassification) {
            UserAccountType.ALI_ACCOUNT.bindingCardType -> {//添加支付宝
                // reportBindingCardClick runs inside apply, so the event is reported while the
                // bundle is built, before the screen starts. The Alipay screen gets
                // openWithdrawType under "user_open_type".
                UserAddAliAccountActivity.start(context, Bundle().apply {
                    putBoolean(UseBindAccountTypeListActivity.ALI_PAY_NEED_AUTH_SWITCH_EXTRA, needAuthSwitch)
                    putString("user_open_type", openWithdrawType)
                    reportBindingCardClick("Alipay")
                })
            }
            UserAccountType.BANK_ACCOUNT.bindingCardType -> {//添加银行卡
                // The bank screen gets the same openWithdrawType value, but under the key
                // "user_open_withdraw_type".
                UserAddBankAccountActivity.start(context, Bundle().apply {
                    putString("user_open_withdraw_type", openWithdrawType)
                    reportBindingCardClick("Bankcard")
                })
            }
        }
    }

    /**
     * bindingCardType is sent as the BindingCardType business field, either "Alipay" or
     * "Bankcard".
     */
    private fun reportBindingCardClick(bindingCardType:String) {
        val clickButtonEvent = ClickButtonEvent("alphapay", "alphapay_addcardtype", "alphapay_bindingcard")
            .putBusinessInfo("BindingCardType", bindingCardType)
        HiUBT.getInstance().report(clickButtonEvent)
    }

    /**
     * A null typeDesc becomes "", and the default means bank rows get a blank description.
     */
    private fun buildAccountTypeBean(accountType: UserAccountType, typeDesc: String? = ""): UserAccountTypeBean {
        return UserAccountTypeBean(accountType.bindingCardType, typeDesc ?: "", accountType.accountName, accountType.resourceId)
    }
}
