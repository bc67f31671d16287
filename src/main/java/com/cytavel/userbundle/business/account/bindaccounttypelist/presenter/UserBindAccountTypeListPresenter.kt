package com.cytavel.userbundle.business.account.bindaccounttypelist.presenter

import android.content.Intent
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.account.model.entity.UserAccountTypeBean

/** The "add a withdrawal account" list: which kinds may be added, and opening the chosen one. */
interface UserBindAccountTypeListPresenter : BasePresenter {

    fun parseIntent(intent: Intent)

    fun onAccountTypeSelected(data: UserAccountTypeBean)

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun showAccountTypes(data: MutableList<UserAccountTypeBean>)
    }
}
