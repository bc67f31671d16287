/*
 * Validates the phone number entered on the cancel page, then posts AccountCancelAction through
 * UserNetClient inside the presenter's coroutine. The HiResponse is mapped onto the view: loading
 * first, then either a message followed by onCancelFinished, or an error.
 */
package com.cytavel.userbundle.business.account.cancel.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.account.cancel.model.AccountCancelAction
import com.cytavel.userbundle.business.account.cancel.service.AccountCancelService
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/**
 * Checks the number (11 digits) before asking; a taken request is shown with the server's message
 * and ends the page's flow, a refused one shows why.
 */
class AccountCancelPresenterImpl(context: Context, private val view: AccountCancelPresenter.View) :
    AbstractPresenter(context, view), AccountCancelPresenter {

    override fun onConfirmClick(phone: String) {
        // Empty is checked before length, so an empty field gets its own message rather than the
        // invalid-number one.
        if (phone.isEmpty()) {
            view.showError(getString(R.string.msg_phone_empty))
            return
        }
        // Only the length is tested; for example, a 10-character entry is refused here.
        if (phone.length != 11) {
            view.showError(getString(R.string.msg_phone_invalid))
            return
        }
        view.showLoading()
        coroutine.launch {
            // await suspends the coroutine until the Call answers.
            val response = UserNetClient.create(AccountCancelService::class.java)
                .cancelApply(AccountCancelAction(phone)).await()
            // Loading is hidden before the branch, so both outcomes clear it.
            view.hideLoading()
            if (response.isSuccess) {
                // An empty or null server message falls back to the local "applied" text.
                view.showMessage(if (response.msg.isNullOrEmpty()) getString(R.string.user_account_cancel_applied) else response.msg)
                view.onCancelFinished()
            } else {
                // A null server message falls back to the network-error text.
                view.showError(response.msg ?: getString(R.string.network_error))
            }
        }
    }
}
