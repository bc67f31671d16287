/*
 * The contract between the Alipay-account binding screen and its presenter. The presenter reads
 * the launching intent and then binds the entered account and real name.
 */
package com.cytavel.userbundle.business.account.add.ali.presenter

import android.content.Intent
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** Binding an Alipay account (e-mail or mobile) of the verified owner for withdrawals. */
interface UserAddAliAccountPresenter : BasePresenter {

    fun handleIntent(intent: Intent)

    /**
     * Both arguments are nullable, so the implementation must cope with empty input.
     */
    fun bindAccount(aliAccount: String?, aliAccountRealName: String?)

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun hideProgress()

        fun showUserName(name: String)

        // The presenter decides when the confirm button may be pressed.
        fun setConfirmEnabled(enable: Boolean)

        fun setAliAccount(aliAccount: String?)

        fun finishAffinity()
    }
}
