package com.cytavel.userbundle.business.orderlist.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.orderlist.model.OrderTabInfo

/** The order pages: their tabs, the help and invoice entries and the arrears notice. */
interface OrderPagesPresenter : BasePresenter {
    fun onHelpClick()
    fun onInvoiceClick()

    interface View : ErrorMessageView {
        fun onEmpty()
        fun showTabs(tabs: List<OrderTabInfo>)
        fun showInvoiceEntry(show: Boolean)
        fun showBalanceNotice(show: Boolean, payableAmount: Double)
        fun showHelpEntry(show: Boolean)
    }
}
