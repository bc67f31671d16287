package com.cytavel.userbundle.business.identityinfo.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** The signed-in user's certified identity, shown with a way to certify again. */
interface UserIdentityInfoPresenter : BasePresenter {
    interface View : ErrorMessageView, LoadingView {
        fun showIdentityInfo(realName: String, idCardNum: String)
    }
}
