/*
 * Drives the add-bank-account screen: it keeps the protocol checkbox state and the withdraw type
 * in fields and reports results back through the View. handleIntent must run first, because it
 * stores the withdraw type from the extras and starts the coroutine that loads the name and ID
 * card. submit checks the account and the checkbox, then sends a bind-card request on the
 * presenter's coroutine and closes the screens on success.
 */
package com.cytavel.userbundle.business.account.add.bank.presenter

import android.content.Context
import android.content.Intent

import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.ubt.UbtUtil
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.account.model.api.BindCardRequest
import com.cytavel.userbundle.business.account.model.api.GetAccountBindCardInfoRequest
import com.cytavel.userbundle.business.account.model.entity.UserAccountType
import com.cytavel.userbundle.business.account.model.service.UserAccountService
import com.cytavel.userbundle.net.UserNetClient

import kotlinx.coroutines.launch

class UserAddBankAccountPresenterImpl(context: Context, val view: UserAddBankAccountPresenter.View)
    : AbstractPresenter(context, view), UserAddBankAccountPresenter {

    /**
     * Starts unchecked, so submit is refused until toggleProtocol has run an odd number of times.
     */
    private var protocolChecked = false
    /**
     * Stays empty when the intent has no extras or no withdraw-type key.
     */
    private var withdrawType: String = ""

    init {
        // Logs one page view per presenter instance, at construction.
        UbtUtil.addPlatformPageView("APP_红包/余额提现_绑卡", null)
    }

    private fun loadAccountInfo() {
        coroutine.launch {
            val userAccountService = UserNetClient.create(UserAccountService::class.java)
            val mGuid = DBAccessor.getInstance().userDBAccessor.userGuid
            val response = userAccountService.getBindingCardAccountInfo(GetAccountBindCardInfoRequest(mGuid))
                .await(this@UserAddBankAccountPresenterImpl)
            // If the response is not a success, the view is left untouched, so the name and ID
            // stay empty and the confirm button stays disabled.
            if (response.isSuccess) {
                val accountInfo = response.data
                view.setUserInfo(accountInfo.name, accountInfo.idCard)
            }
        }
    }

    override fun openAgreement() {
        WebStarter.from(context)
                .url("https://m.app.example/ebike-h5/latest/article.html?guid=3da615269b6b4546b94c3b544d02ae6f").start()
    }

    override fun toggleProtocol() {
        // The icon is chosen from the value before flipping: when unchecked, the check icon is
        // shown and the flag becomes true.
        view.setProtocolIcon(if (protocolChecked)
            R.drawable.user_protocol_uncheck_icon else R.drawable.user_protocol_check_icon)
        protocolChecked = !protocolChecked
    }

    override fun handleIntent(intent: Intent) {
        intent.extras?.let {
            withdrawType = it.getString("user_open_withdraw_type") ?: ""
        }
        // Runs even when the intent had no extras.
        loadAccountInfo()
    }

    override fun submit(account: String?) {
        if (account.isNullOrEmpty()) {
            view.showMessage(getString(R.string.user_string_withdrawal_input_bank_card_account_error))
            return
        }
        // Only the length is checked. For example, 15 characters are rejected and 16 are accepted,
        // with the same message as for empty input.
        if (account.length < 16) {
            view.showMessage(getString(R.string.user_string_withdrawal_input_bank_card_account_error))
            return
        }
        if (!protocolChecked) {
            view.showMessage(getString(R.string.user_please_read_info_auth_text))
            return
        }
        // The loading indicator is shown before the request is launched.
        view.showLoading()
        coroutine.launch {
            val userAccountService = UserNetClient.create(UserAccountService::class.java)
            val mGuid = DBAccessor.getInstance().userDBAccessor.userGuid
            val accountType = UserAccountType.BANK_ACCOUNT.bindingCardType
            // Withdraw type "2" binds the card for balance withdrawal
            val withdrawType = if (withdrawType == "2") "balanceWithdraw" else null
            val response = userAccountService.bindCard(BindCardRequest(mGuid, account, accountType, "", "", withdrawType))
                .await(this@UserAddBankAccountPresenterImpl)
            if (response.isSuccess) {
                view.hideLoading()
                view.showMessage(getString(R.string.user_string_add_account_success))
                // Called only after the success message has been shown.
                view.finishAffinity()
            }
        }
    }
}
