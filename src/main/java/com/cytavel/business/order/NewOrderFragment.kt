/*
 * Lists one business's orders with pull-to-refresh and load-more. Each load asks for all statuses
 * of the "type" argument, starting after lastOrderId, then either replaces or extends the
 * adapter's data. A click looks up the order's business type in
 * NewOrderListServiceManager.orderActionMap and passes the order's params to that action; a type
 * with no registered action does nothing. Requests run in a CoroutineSupport that is cancelled
 * when the view is destroyed.
 */
package com.cytavel.business.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.majia.R
import com.cytavel.networking.http.core.await
import com.cytavel.ui.widget.HMUIStateView
import com.cytavel.user.service.services.orderlist.OrderStatus
import com.cytavel.user.service.services.orderlist.inter.OrderClickEvent
import com.cytavel.userbundle.business.orderlist.adapter.MultiOrderListAdapter
import com.cytavel.userbundle.business.orderlist.datasource.OrderListService
import com.cytavel.userbundle.business.orderlist.model.Order
import com.cytavel.userbundle.business.orderlist.model.OrderListRequest
import com.cytavel.userbundle.net.UserNetClient
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.launch

/**
 * The orders of one business, named by its alias in the "type" argument, paged by the last order
 * id; an order click goes to the action that business registered.
 */
class NewOrderFragment : BaseFragment() {

    private val coroutine = CoroutineSupport()
    private val adapter = MultiOrderListAdapter(R.layout.user_item_view_order, mutableListOf())
    /**
     * This is the paging cursor. Empty means start from the first page, and the cursor moves only
     * after a successful response.
     */
    private var lastOrderId = ""

    override fun getContentViewId() = R.layout.user_fragment_order_list

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        rootView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NewOrderFragment.adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            val order = adapter.getItem(position) ?: return@setOnItemClickListener
            NewOrderListServiceManager.orderActionMap[order.businessType]
                ?.handle(context, OrderClickEvent.ITEM_CLICK, order.businessParams ?: emptyMap())
        }
        rootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener { load(false) }
            setOnLoadMoreListener { load(true) }
        }
        load(false)
    }

    private fun load(more: Boolean) {
        if (!more) lastOrderId = ""
        coroutine.launch {
            val request = OrderListRequest(lastOrderId, status = OrderStatus.ALL_ORDER.key, bizType = arguments?.getString("type"))
            val response = UserNetClient.create(OrderListService::class.java).fetchOrderList(request).await()
            // If the view is gone by the time the response arrives, the load returns without
            // touching the UI.
            val root = view ?: return@launch
            val orders: List<Order> = response.data?.orderList.orEmpty()
            if (response.isSuccess) {
                if (more) adapter.addData(orders) else adapter.setNewData(orders.toMutableList())
                // When the response has no lastOrderId, the old cursor is kept.
                lastOrderId = response.data?.lastOrderId ?: lastOrderId
            }
            root.findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
                // A failed request still ends the refresh or load-more animation, with false as
                // its success flag.
                if (more) finishLoadMore(response.isSuccess) else finishRefresh(response.isSuccess)
            }
            // Emptiness is judged on the adapter's whole list, so after a failed refresh the
            // earlier orders stay shown and the empty view stays hidden.
            root.findViewById<HMUIStateView>(R.id.emptyView).visibility =
                if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        coroutine.cancel()
        super.onDestroyView()
    }
}
