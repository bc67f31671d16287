/*
 * The contract for the bank-card binding screen. The presenter reads the intent, shows the owner's
 * name and ID card, tracks acceptance of the agreement and submits the card number.
 */
package com.cytavel.userbundle.business.account.add.bank.presenter

import android.content.Intent
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** Binding a bank card for withdrawals to the verified owner, after the agreement is accepted. */
interface UserAddBankAccountPresenter : BasePresenter {

    fun handleIntent(intent: Intent)

    fun openAgreement()

    /**
     * Flips acceptance of the agreement; the view learns of it only through the new icon passed to
     * setProtocolIcon.
     */
    fun toggleProtocol()

    fun submit(account: String?)

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun setProtocolIcon(res: Int)

        fun setUserInfo(name: String?, idCard: String?)

        fun doNothing()

        fun finishAffinity()
    }
}
