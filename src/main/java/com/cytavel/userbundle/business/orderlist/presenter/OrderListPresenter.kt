/*
 * The contract between an order list screen and its presenter. The presenter drives cursor paging
 * through refresh and loadMore and pushes results into View. The view may receive a whole new
 * list, appended or inserted rows, an empty view, or a load error.
 */
package com.cytavel.userbundle.business.orderlist.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.orderlist.model.Order

/** The order list of one status, paged by cursor. */
interface OrderListPresenter : BasePresenter {
    fun refresh()
    fun loadMore()
    fun onOrderClick(order: Order, position: Int)
    fun selectStatus(status: String)
    fun openHome()
    fun retry()
    fun detachView()
    fun onLoginSuccess()
    fun reportOrderExpose(order: Order?, orderSort: Int)
    fun getStatusDesc(): String

    interface View : ErrorMessageView, MessageView {
        /**
         * tip comes along with a fresh list and may be null.
         */
        fun setOrders(orderList: MutableList<Order>, tip: String?)
        fun appendOrders(orderList: MutableList<Order>)
        fun insertOrders(orderList: MutableList<Order>)
        /**
         * true means no further load-more is wanted.
         */
        fun setNoMoreData(notLoadMore: Boolean)
        /**
         * success tells the view whether the page it asked for arrived, so it can end its
         * indicator the right way.
         */
        fun finishLoadMore(success: Boolean)
        fun finishRefresh(success: Boolean)
        fun showEmptyView(desc: String?)
        fun hideEmptyView()
        fun showLoadError(showEmpty: Boolean)
    }
}
