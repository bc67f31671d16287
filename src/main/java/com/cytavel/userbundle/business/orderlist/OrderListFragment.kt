/*
 * Shows a paged, pull-to-refresh list of orders driven by the old presenter. Pulling down calls
 * reload and pulling up calls loadMore. The presenter pushes results back through showOrders,
 * appendOrders and replaceOrders, and drives the refresh, footer, empty and error states through
 * the other View methods. The presenter and adapter are built lazily on first use, and the
 * presenter is released in onDestroyView. The paused flag makes presenter.onResumed run only when
 * returning from a pause, never on the first resume.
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
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.setVisible
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.userbundle.business.orderlist.adapter.OrderListAdapter
import com.cytavel.userbundle.business.orderlist.model.Order
import com.cytavel.userbundle.business.orderlist.presenter.OrderListPresenterImplOld
import com.cytavel.userbundle.business.orderlist.presenter.OrderListPresenterOld
import com.cytavel.userbundle.business.orderlist.view.NoDataFooterView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.user_fragment_order_list_old.*

/**
 * 原订单列表fragment
 */
class OrderListFragment: BaseFragment(), OrderListPresenterOld.View {

    override fun getContentViewId(): Int {
        return R.layout.user_fragment_order_list_old
    }

    // Set in onPause and cleared in onResume, so the first onResume, which follows no pause, skips
    // the presenter callback.
    private var paused = false;

    // Built on first access. requireContext() throws if the fragment is not attached, so that
    // first access has to happen while attached; here it happens in onViewCreated.
    private val presenterLazy = lazy {
        OrderListPresenterImplOld(requireContext(), this);
    };

    // The adapter starts with an empty list. Data arrives later through showOrders, appendOrders
    // or replaceOrders.
    private val adapterLazy =
        lazy {
            OrderListAdapter(
                R.layout.user_item_view_order,
                listOf()
            );
        };

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
    }

    private val presenter get() = presenterLazy.value;

    private val adapter get() = adapterLazy.value;

    override fun onDestroyView() {
        // The presenter is released before the base class tears down the view.
        presenter.onDestroyed();
        super.onDestroyView();
    }

    override fun onPause() {
        super.onPause();
        this.paused = true;
    }

    override fun onResume() {
        super.onResume();
        if(paused) {
            presenter.onResumed()
            paused = false;
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        setPresenter(presenter)
        refreshLayout.setRefreshHeader(ClassicsHeader(requireContext()));
        refreshLayout.setRefreshFooter(ClassicsFooter(requireContext()));
        refreshLayout.setEnableOverScrollBounce(true);
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(rl: RefreshLayout) {
                presenter.loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                presenter.reload();
            }

        });
        // The adapter is created here, on first access, if nothing touched it earlier.
        recyclerView.adapter = this.adapter;
        recyclerView.layoutManager = LinearLayoutManager(context);
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Indexed assignment calls Rect.set(left, top, right, bottom), so each item gets
                // 10dp on the left, top and right and 0 at the bottom.
                outRect[dpToPx(10), dpToPx(10), dpToPx(10)] =
                    0
            }

        });
        adapter.setOnItemClickListener { adapter, view, position ->
            onOrderClickedItem(this, adapter, view, position)
        }
        tvGoTravel.setOnClickListener {
            onGoTravelClick(this, it)
        }
        errorLayout.findViewById<View>(R.id.error_reload_tv)
            .setOnClickListener {
                onReloadClick(this, it)
            }
    }

    private fun onOrderClickedItem(
        fragment: OrderListFragment,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // A null item shows an error message instead of passing null to the presenter.
        val order = adapter.getItem(position);
        if(order == null) {
            showMessage("数据异常")
        } else {
            fragment.presenter.onOrderClicked(
                adapter.getItem(position) as Order,
                position
            );
        }
    }

    // Converts dp to pixels using the fragment's current context.
    fun dpToPx(dp: Int): Int {
        return DeviceUtil.dip2px(context, dp);
    }

    private fun onGoTravelClick(fragment: OrderListFragment, view: View) {
        fragment.presenter.goTravel();
    }

    private fun onReloadClick(fragment: OrderListFragment, view: View) {
        fragment.presenter.reload();
    }

    override fun showEmpty() {
        // Load-more is switched off while the empty view shows. hideEmpty switches it back on.
        llEmptyView.show()
        refreshLayout.setEnableLoadMore(false)
    }

    override fun showOrders(orderList: List<Order>) {
        adapter.setNewData(orderList);
    }

    override fun showNoMoreData(noMoreData: Boolean) {
        // Old footers are removed first so that repeated calls never stack more than one
        // NoDataFooterView.
        refreshLayout.setNoMoreData(noMoreData);
        adapter.run {
            removeAllFooterView();
            if(noMoreData) {
                addFooterView(NoDataFooterView(requireContext()));
            }
        }
        // Once there is no more data, pulling up no longer triggers loadMore.
        refreshLayout.setEnableLoadMore(!noMoreData)
    }

    override fun hideEmpty() {
        llEmptyView.hide();
        refreshLayout.setEnableLoadMore(true)
    }

    override fun appendOrders(orderList: List<Order>) {
        // A failure while adding rows shows a message instead of crashing.
        try {
            adapter.addData(orderList);
        } catch (e: Exception) {
            showMessage("数据异常")
        }
    }

    override fun finishLoadMore(success: Boolean) {
        refreshLayout.finishLoadMore(success);
    }

    override fun onReady() {

    }

    override fun replaceOrders(orderList: List<Order>) {
        try {
            // A failure while replacing rows also shows a message instead of crashing.
            adapter.replaceDataIfNotEmpty(orderList);
        } catch (e: Exception) {
            showMessage("数据异常")
        }
    }

    override fun finishRefresh(success: Boolean) {
        refreshLayout.finishRefresh(success);
    }

    override fun showErrorState(show: Boolean) {
        val datas = adapter.data;
        // The error layout toggles only while the list is empty. If rows are already loaded, a
        // failure keeps them visible and leaves refresh and load-more enabled.
        if(datas == null || datas.isEmpty()) {
            errorLayout.setVisible(show);
            refreshLayout.setEnableRefresh(!show);
            refreshLayout.setEnableLoadMore(!show);
        }
    }
}
