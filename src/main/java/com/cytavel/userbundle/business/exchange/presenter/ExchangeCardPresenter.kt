package com.cytavel.userbundle.business.exchange.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter

/** Card exchange: the user types an exchange code and redeems it for a coupon. */
interface ExchangeCardPresenter : BasePresenter {

    fun startExchange()

    interface ExchangeCardPresenterCallback {
        fun onExchangeSuccess()
    }

    interface View : ErrorMessageView, MessageView {
        fun refreshView() {}
    }
}
