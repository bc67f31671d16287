package com.cytavel.userbundle.business.login.accountexception.identityverification.presenter

import android.content.Intent
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.login.accountexception.retrieveaccount.model.AccountDesensitizationInfo

/**
 * Identity check of a signed-out account: 1 a risky sign-in (name + ID card), 2 account recovery
 * (phone or ID card, then a face or H5 check, then a new phone number).
 */
interface UserIdentityVerificationPresenter : BasePresenter {
    fun getVerificationTypeValue(): Int
    fun initFromIntent(intent: Intent)
    /** The accounts of an ID card number, or of a phone number once ID cards are not required. */
    fun getAccountList(personalNumber: String)
    fun setIdCardRequired(required: Boolean)

    interface View : ErrorMessageView, LoadingView, LoadingMessageView, MessageView {
        fun showAccountList(listData: List<AccountDesensitizationInfo>?, responseMessage: String?)
        fun showIdCardOnly()
        fun showNameOnly()
        fun updateSearchMode(isIdCardMode: Boolean)
    }
}
