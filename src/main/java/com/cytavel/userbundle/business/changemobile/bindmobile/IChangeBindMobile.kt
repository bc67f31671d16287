package com.cytavel.userbundle.business.changemobile.bindmobile

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView

/** Rebinding the account's mobile with an SMS code: first the old number's code, then the new one's. */
interface IChangeBindMobile {
    fun changeBindOldMobile(mobile: String?, code: String?)

    /** [zmFree] whether the deposit-free offer may follow a successful rebind. */
    fun changeBindNewMobile(mobile: String?, code: String?, zmFree: Boolean)

    fun onDestroy()

    interface View : ErrorMessageView, LoadingView, MessageView {
        fun finish()
    }
}
