package com.cytavel.userbundle.business.setting.setpassword.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** The password settings: whether the account has a security password decides set or modify. */
interface SelectSetPassWordTypePresenter : BasePresenter {
    interface View : ErrorMessageView {
        fun updateSecurityPswEntry(hasSecurityPsw: Boolean)

        fun hideSecurityPswLoading()
    }
}
