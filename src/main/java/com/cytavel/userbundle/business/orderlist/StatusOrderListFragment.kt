/*
 * Shows one order-status tab as a pull-to-refresh list of orders, with an OrderListPresenter
 * calling back into it through the View methods such as setOrders, appendOrders, finishRefresh,
 * setNoMoreData, showEmptyView and showLoadError. onViewCreated reads the status from the
 * arguments, wires up the refresh layout, recycler view and adapter in that order, and then fills
 * the list with placeholder rows from Order.createEmptyList. Load-more can only run for the
 * all-orders status; other statuses show a tip in the footer instead. The show/hide and
 * pause/resume callbacks keep two flags that decide when visible items are reported again and when
 * the presenter is told the user is back on the screen.
 */
package com.cytavel.userbundle.business.orderlist

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.support.kotlin.extensions.getResString
import com.cytavel.ui.widget.HMUIStateView
import com.cytavel.user.service.services.orderlist.OrderStatus
import com.cytavel.userbundle.business.orderlist.adapter.MultiOrderListAdapter
import com.cytavel.userbundle.business.orderlist.model.Order
import com.cytavel.userbundle.business.orderlist.presenter.OrderListPresenter
import com.cytavel.userbundle.business.orderlist.presenter.OrderListPresenterImpl
import com.cytavel.userbundle.business.orderlist.view.NoDataFooterView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class StatusOrderListFragment : BaseFragment(), OrderListPresenter.View {
    /**
     * Lazy so that requireContext is not called before the fragment is attached; it is first used
     * in onViewCreated by setPresenter.
     */
    private val presenterLazy = lazy {
        OrderListPresenterImpl(requireContext(), this)
    }
    private val presenter by presenterLazy
    private val adapterLazy = lazy {
        MultiOrderListAdapter(R.layout.user_item_view_order, emptyList())
    }

    private val adapter by adapterLazy
    private var footerView: NoDataFooterView? = null
    private var paused: Boolean = false
    /**
     * Starts as the all-orders key and is replaced in onViewCreated when arguments exist; an
     * unknown type becomes "", which makes isAllOrderStatus false.
     */
    private var statusKey = OrderStatus.ALL_ORDER.key
    /**
     * Makes the first onFragmentShow skip preloadVisibleItems, so exposures are reported only when
     * the tab is shown again.
     */
    private var firstShow = true
    private var visible = true

    private fun initAdapter() {
        adapter.apply {
            val noDataLayout = NoDataFooterView(mActivity)
            // The footer style depends on statusKey, so initAdapter has to run after onViewCreated
            // has read the arguments.
            if (isAllOrderStatus()) {
                noDataLayout.setNoDataLayout()
            } else {
                noDataLayout.setNoDataLayoutV2()
            }
            noDataLayout.setFooterText("")
            this@StatusOrderListFragment.footerView = noDataLayout
            setFooterView(this@StatusOrderListFragment.footerView)
        }
        // A click on a position with no order shows an error message; otherwise the presenter gets
        // the order and its adapter position.
        adapter.setOnItemClickListener { adapter: BaseQuickAdapter<*, *>, _, position: Int ->
            val orderItem = adapter.getItem(position) as Order?
            if (orderItem == null) {
                showMessage("数据异常")
            } else {
                presenter.onOrderClick(orderItem, position)
            }
        }
    }

    private fun showEmptyList() {
        // Placeholder rows fill the list before the first load, and the footer text is cleared.
        adapter.setNewData(Order.createEmptyList())
        footerView?.setFooterText("")
    }

    private fun autoRefreshIfNeeded() {
        // autoRefresh returns true only when it actually starts a refresh, so the empty view is
        // hidden only then and stays in place if the refresh is refused.
        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()) {
            hideEmptyView()
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.user_fragment_order_list
    }

    override fun initView(rootView: android.view.View, savedInstanceState: Bundle?) {
    }

    private fun isAllOrderStatus() = OrderStatus.ALL_ORDER.key == statusKey

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    override fun hideEmptyView() {
        requireView().findViewById<HMUIStateView>(R.id.emptyView).visibility = android.view.View.GONE
    }

    override fun showEmptyView(desc: String?) {
        val title = getString(R.string.user_empty_order_title)
        requireView().findViewById<HMUIStateView>(R.id.emptyView).apply {
            this.setDescText(desc ?: "")
            setFillBtnText("")
            // The title resource is a format string, filled with the presenter's description of
            // the current status.
            this.setTitleText(String.format(title, presenter.getStatusDesc()))
            setOnFillBtnClickListener(object : HMUIStateView.OnFillBtnClickListener {
                override fun onClick() {
                    autoRefreshIfNeeded()
                }
            })
            visibility = View.VISIBLE
        }
    }

    /**
     * Clears the visible flag so that onResume will not notify the presenter while this tab is
     * hidden.
     */
    override fun onFragmentHide() {
        super.onFragmentHide()
        visible = false
    }

    override fun onFragmentShow() {
        super.onFragmentShow()
        visible = true
        if (firstShow) {
            firstShow = false
        } else {
            preloadVisibleItems()
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        // Acts only after a real pause. The presenter is notified only if the tab is visible, but
        // paused is reset either way, so a hidden tab does not notify on a later resume.
        if (paused) {
            if (visible) {
                presenter.onLoginSuccess()
            }
            paused = false
        }
    }

    private fun preloadVisibleItems() {
        try {
            val visibleItemsLayoutManager =
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .layoutManager as? LinearLayoutManager ?: return

            val firstVisibleItemPosition =
                visibleItemsLayoutManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition =
                visibleItemsLayoutManager.findLastVisibleItemPosition()

            // The layout manager returns -1 when nothing is laid out. For example, first 2 and
            // last 4 reports positions 2, 3 and 4.
            if (!(firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0)) {
                if (lastVisibleItemPosition >= firstVisibleItemPosition) {
                    for (position in firstVisibleItemPosition..lastVisibleItemPosition) {
                        // Positions with no data item, such as the footer row, give null and are
                        // skipped.
                        val orderItem: Order? = adapter.getItem(position)
                        if (orderItem != null) {
                            presenter.reportOrderExpose(orderItem, position)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while reporting is logged and swallowed, so showing the tab never
            // crashes here.
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPresenter(presenter)
        arguments?.let {
            val orderType = it.getInt("orderStatusType")
            // Maps the int argument to a status key; if no status has that type, the key is "".
            val orderStatus = OrderStatus.values().firstOrNull { type ->
                type.type == orderType
            }?.key ?: ""
            statusKey = orderStatus
            presenter.selectStatus(statusKey)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(ClassicsHeader(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(ClassicsFooter(requireContext()))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableOverScrollBounce(true)
        // Load-more starts off. finishRefresh turns it on only after a successful refresh on the
        // all-orders status.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        // onLoadMore also checks isAllOrderStatus, so other statuses never page even if load-more
        // were enabled.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(rl: RefreshLayout) {
                if (isAllOrderStatus()) presenter.loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.refresh()
            }

        })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object:RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
                // 10dp on the left, top and right with no bottom gap; each item's top offset
                // spaces it from the one above.
                outRect.set(dpToPx(10), dpToPx(10), dpToPx(10), 0)
            }
        })

        // initAdapter must come before showEmptyList, because showEmptyList writes to the
        // footerView that initAdapter creates.
        initAdapter()
        showEmptyList()
        requireView().findViewById<HMUIStateView>(R.id.emptyView).apply {
            setOnFillBtnClickListener(object : HMUIStateView.OnFillBtnClickListener {
                override fun onClick() {
                    autoRefreshIfNeeded()
                }
            })
        }
    }

    fun dpToPx(dp: Int): Int = DeviceUtil.dp2px(context, dp)

    /**
     * Appends a further page after the current rows; any adapter error becomes a message instead
     * of a crash.
     */
    override fun appendOrders(orderList: MutableList<Order>) {
        try {
            adapter.addData(orderList)
        } catch (e: Exception) {
            showMessage("数据异常")
        }
    }

    /**
     * Replaces all rows. An empty result clears the footer, a non-all status shows the tip, and
     * the all-orders status clears the footer and resets no-more-data so paging can resume.
     */
    override fun setOrders(orderList: MutableList<Order>, tip: String?) {
        adapter.setNewData(orderList)
        if (orderList.isEmpty()) {
            footerView?.setFooterText("")
        } else {
            if (!isAllOrderStatus()) {
                footerView?.setFooterText(tip)
            } else {
                // Uses the nullable view, so a callback that arrives after the view is gone skips
                // this branch.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
                    footerView?.setFooterText("")
                    it.setNoMoreData(false)
                }
            }
        }
    }

    /**
     * true shows the no-orders text in the footer and disables load-more; false enables load-more
     * again without changing the footer text.
     */
    override fun setNoMoreData(notLoadMore: Boolean) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(notLoadMore)
        if (notLoadMore) {
            footerView?.setFooterText(getString(R.string.user_order_list_no_order))
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(!notLoadMore)
    }

    fun onEmptyLoad() {
    }

    /**
     * Any error from the adapter shows a message, as in appendOrders.
     */
    override fun insertOrders(orderList: MutableList<Order>) {
        try {
            adapter.replaceDataIfNotEmpty(orderList)
        } catch (e: Exception) {
            showMessage("数据异常")
        }
    }

    override fun finishLoadMore(success: Boolean) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(success)
    }

    override fun finishRefresh(success: Boolean) {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(success)
        // A failed refresh or a non-all status leaves load-more off; only a successful all-orders
        // refresh enables it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(success && isAllOrderStatus())
    }

    /**
     * Acts only when the adapter holds no rows; while any rows are present, including the
     * placeholders from showEmptyList, the error state is not shown.
     */
    override fun showLoadError(showEmpty: Boolean) {
        val data = adapter.data
        if (data == null || data.isEmpty()) {
            requireView().findViewById<HMUIStateView>(R.id.emptyView).apply {
                // The button is the retry action; its click listener, set in onViewCreated and
                // again in showEmptyView, calls autoRefreshIfNeeded.
                this.setFillBtnText(getResString(this, R.string.message_load_error2))
                // showEmpty decides whether the error state is shown or hidden; the texts are set
                // either way.
                visibility = if (showEmpty) android.view.View.VISIBLE else android.view.View.GONE
                this.setTitleText(getResString(this, R.string.user_error_order_title))
                this.setDescText("")
            }
        }
    }
}
