/*
 * The contract for the former all-orders list. The presenter offers reload, loadMore, resume and
 * destroy hooks and the order-tap and travel actions. It drives its View through list updates, the
 * empty, no-more and error states, and the end of the refresh or load-more indicators.
 */
package com.cytavel.userbundle.business.orderlist.presenter

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.common.MessageView
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.userbundle.business.orderlist.model.Order

/** The former order list: every order, paged by cursor, with an empty and an error state. */
interface OrderListPresenterOld : BasePresenter {
    fun reload()
    fun loadMore()
    fun onResumed()
    fun onDestroyed()
    fun onOrderClicked(order: Order, position: Int)
    fun goTravel()

    interface View : ErrorMessageView, MessageView {
        fun onReady()
        fun showOrders(orderList: List<Order>)
        fun appendOrders(orderList: List<Order>)
        fun replaceOrders(orderList: List<Order>)
        fun showEmpty()
        fun hideEmpty()
        // true stops further load-more requests.
        fun showNoMoreData(noMoreData: Boolean)
        fun finishRefresh(success: Boolean)
        fun finishLoadMore(success: Boolean)
        // true shows the error state and false hides it; reload sends both after each fetch.
        fun showErrorState(show: Boolean)
    }
}
