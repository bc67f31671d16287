/*
 * A ViewPager tab that shows one tab's coupon list page by page. newInstance packs status, tab and
 * parent index into arguments, and onCreate reads them back. Each time the tab becomes visible the
 * counter goes back to page 1 and requestCouponList asks the view model for that page. Pages come
 * back through the observed LiveData into handleCouponResult, which numbers the items, replaces or
 * appends them and moves pageIndex on. Adapter load-more and setFilter go through the same request
 * path, and an empty first page swaps the list for an empty layout with a store button.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.utils.NetworkUtil
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.userbundle.business.coupon.mycoupon.ExpiredCouponCardActivity
import com.cytavel.userbundle.business.coupon.mycoupon.adapter.NewCouponItemAdapter
import com.cytavel.userbundle.business.coupon.mycoupon.helper.NewCouponHelper
import com.cytavel.userbundle.business.coupon.mycoupon.model.NewCouponListModel
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.NewCouponBean
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.NewCouponListResult
import com.cytavel.userbundle.business.coupon.mycoupon.view.CouponLoadMoreView
import com.cytavel.userbundle.config.WalletGlobalConfig
import com.cytavel.userbundle.environment.UserH5Helper
import com.cytavel.userbundle.utils.JSONUtils
import com.cytavel.userbundle.utils.UserEnvironmentHelper
import com.cytavel.userbundle.widget.BasePagerFragment

class NewCouponContainerFragment : BasePagerFragment() {

    companion object {

        /**
         * Keys of the argument bundle written by newInstance and read in onCreate.
         */
        private const val couponStatusKey = "couponStatus"
        private const val tabItemKey = "CouponTabItem"
        private const val validKey = "valid"
        private const val parentIndexKey = "parentIndex"
        /**
         * Pages are numbered from 1, and showing, hiding or filtering the tab always resets
         * pageIndex to this value.
         */
        private const val firstPageIndex = 1
        private const val allTabName = "全部券"

        @JvmStatic
        fun newInstance(status: Int, item: CouponTabItem, valid: Boolean, parentIndex: Int): NewCouponContainerFragment {
            val fragment = NewCouponContainerFragment()
            val args = Bundle()
            args.putInt(couponStatusKey, status)
            args.putString(tabItemKey, JSONUtils.toJson(item))
            args.putBoolean(validKey, valid)
            args.putInt(parentIndexKey, parentIndex)
            fragment.arguments = args

            return fragment
        }
    }

    private var expiredCouponLayout: LinearLayout? = null
    private var couponRecyclerView: RecyclerView? = null
    private var emptyLayout: LinearLayout? = null
    private var errorLayout: LinearLayout? = null
    private var buyNewCouponButton: TextView? = null
    private var adapter: BaseQuickAdapter<NewCouponBean, BaseViewHolder>? = null
    private var viewModel: NewCouponListModel? = null
    private var couponStatus: Int? = WalletGlobalConfig.DEFAULT_COUPON_STATUS
    /**
     * This default tab with code 100 is kept only when the fragment has no arguments.
     */
    private var couponTab: CouponTabItem = CouponTabItem(allTabName, 100)
    private var parentIndex: Int = -1
    private var environment: String? = null
    private var storeUrl: String? = null
    private var filterTypes: List<String>? = null
    private var filterValues: List<String>? = null
    /**
     * Next page to request; after a page that is not the last, updateLoadMoreState sets it to that
     * page's curPageIndex plus 1.
     */
    private var pageIndex: Int = firstPageIndex

    /**
     * Running position stamped on each item across pages, for example a first page of 10 items
     * gets orders 1 to 10 and the next page continues from 11.
     */
    private var orderCounter = firstPageIndex

    override fun getContentViewId(): Int {
        return R.layout.user_fragment_new_coupon_list
    }

    override fun initView(rootView: View?, savedInstanceState: Bundle?) {

        expiredCouponLayout = rootView?.findViewById(R.id.toExpiredCouponLayout)
        buyNewCouponButton = rootView?.findViewById(R.id.buyNewCouponView)
        couponRecyclerView = rootView?.findViewById(R.id.newCouponLayout)
        emptyLayout = rootView?.findViewById(R.id.messageNewEmptyLayout)
        errorLayout = rootView?.findViewById(R.id.errorNewLayout)

        expiredCouponLayout?.setOnClickListener { v -> onExpiredCouponClick(v) }
        buyNewCouponButton?.setOnClickListener { v -> onBuyNewCouponClick(v) }
    }

    /**
     * The adapter and model are set up here, after the view exists, because observeCouponList
     * registers its observer with viewLifecycleOwner.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupAdapter()
        setupModel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        environment = UserEnvironmentHelper.getEnvironment()

        // Without arguments the status, tab and parent index keep their field defaults.
        if (arguments != null) {
            couponStatus = arguments!!.getInt(couponStatusKey)
            couponTab = JSONUtils.fromJson(arguments!!.getString(tabItemKey), CouponTabItem::class.java)
            parentIndex = arguments!!.getInt(parentIndexKey)
        }
    }

    /**
     * Every time the tab becomes visible the list reloads from page 1 under a loading indicator.
     */
    override fun onVisibleChangedWithViewPager(isVisible: Boolean) {
        super.onVisibleChangedWithViewPager(isVisible)

        if (isVisible) {
            onPageShow()
        } else {
            onPageHide()
        }
    }

    private fun onPageShow() {
        HiLogger.d("coupondev", "-onFragmentShow ${couponTab.couponTabName}")
        pageIndex = firstPageIndex
        showLoading(resources.getString(R.string.user_str_coupon_loading))
        requestCouponList()
        NewCouponHelper.onTabShow(couponTab.couponTabName)
    }

    private fun onPageHide() {
        HiLogger.d("coupondev", "-onFragmentHide ${couponTab.couponTabName}")
        pageIndex = firstPageIndex
        NewCouponHelper.onTabHide(couponTab.couponTabName)
    }

    private fun onExpiredCouponClick(view: View) {
        // Any exception while starting the activity is caught and dropped, and in that case the
        // click is not reported to NewCouponHelper.
        try {
            val intent = Intent(requireContext(), ExpiredCouponCardActivity::class.java)
            startActivity(intent)
            NewCouponHelper.onExpiredCouponClick(couponTab.couponTabName)
        } catch (e: Exception) {

        }
    }

    private fun onBuyNewCouponClick(view: View) {
        NewCouponHelper.onBuyCouponClick(couponTab.couponTabName)
        // storeUrl is only set by showCouponStore after an empty first page, so until then the
        // click is only reported and opens nothing.
        if (storeUrl != null && !storeUrl!!.isBlank()) {
            val fromStr = "2"
            val businessType = "businessType"
            // Appends from=2 and businessType set to this tab's code to the store URL.
            val envUrl = UserH5Helper.appendUrlParams(storeUrl, "from", fromStr, businessType, couponTab.couponTabCode.toString())
            try {
                WebStarter.with(requireContext()).setUrl(envUrl).start()
            } catch (e: Exception) {

            }
        }
    }

    private fun setupAdapter() {
        adapter =  NewCouponItemAdapter(requireContext())

        adapter?.let {
            // Load-more stays off until updateLoadMoreState sees page 1 with more pages to follow.
            it.setEnableLoadMore(false)
            it.setLoadMoreView(CouponLoadMoreView())
            it.setOnLoadMoreListener({ loadMore() }, couponRecyclerView)
            couponRecyclerView?.adapter = it
        }
    }

    private fun setupModel() {
        // The model and its error callback are created once, but observeCouponList runs on every
        // call.
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(NewCouponListModel::class.java)
            viewModel?.callback = (object : NewCouponListModel.RequestCallback {
                override fun requestErrorCallback() {
                    adapter?.loadMoreFail()
                    hideLoading()
                    // The page counter keeps the page that failed, so a retry asks for it again.
                    // The toast is only shown while an activity is attached.

                    mActivity?.let {
                        HMUIToast.toast(it, resources.getString(R.string.user_request_error_text))
                    }
                }
            })
        }
        observeCouponList()
    }

    private fun loadMore() {
        HiLogger.d("coupondev", "-loadMore ${couponTab.couponTabName} pageIndex: ${pageIndex} stats: ${couponStatus}")
        requestCouponList()
    }

    private fun observeCouponList() {
        viewModel?.apply {
            getNewCouponList()?.let { data ->
                if (!data.hasObservers()) {
                    try {
                        data.observe(viewLifecycleOwner, Observer { result ->
                            onCouponListChanged(result)
                        })
                    } catch (e: Exception) {

                        // If registering the observer throws, the loading indicator is hidden so
                        // it does not stay on screen.
                        hideLoading()
                    }
                }
            }
        }
    }

    private fun onCouponListChanged(result: NewCouponListResult?) {
        hideLoading()
        handleCouponResult(result)
    }

    private fun handleCouponResult(result: NewCouponListResult?) {
        val data = result?.myUserCouponDTOList
        var mayHasMore = false
        // A first page restarts the item numbering, so a reload after load-more starts again at 1.
        if (result != null && result.curPageIndex == 1) {
            orderCounter = 1 // 第一页重新开始计数
        }

        if (data != null) {
            for (item in data) {
                // Each item is tagged with its business name and this tab's name.
                item.businessKeyName = item.businessName.toString()
                item.businessTabName = couponTab.couponTabName.toString()
                item.order = orderCounter
                orderCounter++
            }
        }

        // A null result carries no list, so in this branch nothing is appended for it.
        if (result == null || result.curPageIndex != 1) {
            if (data != null) {
                adapter?.addData(data!!)
            }
        } else {
            // An empty first page clears the adapter and shows the store view instead of the list.
            if (data.isNullOrEmpty()) {
                adapter?.setNewData(null)
                showCouponStore(result)
            } else {
                couponRecyclerView?.visibility = View.VISIBLE
                emptyLayout?.visibility = View.GONE
                buyNewCouponButton?.visibility = View.GONE
                adapter?.setNewData(data)
            }
        }

        // A lastPage that is null counts as not last, so load-more stays active.
        if (result != null && result.lastPage != true) {
            mayHasMore = true
        }
        // The index passed on is the page that just arrived.
        updateLoadMoreState(mayHasMore, result?.curPageIndex ?: (pageIndex - 1))
    }

    /**
     * For example, page 1 that is not last turns load-more on and sets pageIndex to 2, and a last
     * page ends load-more with pageIndex unchanged.
     */
    private fun updateLoadMoreState(valid: Boolean, index: Int) {
        if (valid) {
            adapter?.loadMoreComplete()
            if (index == 1) {
                adapter?.setEnableLoadMore(true)
            }
            pageIndex = index + 1
        } else {
            adapter?.loadMoreEnd()
        }
    }

    private fun showCouponStore(result: NewCouponListResult?) {
        // Without couponStore in the result, the button keeps its earlier text and URL.
        if (result?.couponStore != null) {
            buyNewCouponButton?.text = result.couponStore?.buttonText
            storeUrl = result.couponStore?.url
        }

        couponRecyclerView?.visibility = View.GONE
        emptyLayout?.visibility = View.VISIBLE
        buyNewCouponButton?.visibility = View.VISIBLE
    }

    private fun requestCouponList() {
        // Before each request the list is shown and both the empty and error layouts are hidden.
        emptyLayout?.visibility = View.GONE
        errorLayout?.visibility = View.GONE
        couponRecyclerView?.visibility = View.VISIBLE

        try {
            if (NetworkUtil.isNetworkAvailable(requireContext())) {
                // With no coupon status the method returns here without a request.
                val status = couponStatus ?: return
                viewModel?.loadNewCouponList(status, couponTab.couponTabCode, filterTypes, filterValues, pageIndex)
            } else {
                hideLoading()
                // When offline, no request is made and the error layout replaces the list.
                HMUIToast.toast(requireContext(), resources.getString(R.string.user_mine_request_error))

                emptyLayout?.visibility = View.GONE
                errorLayout?.visibility = View.VISIBLE
                couponRecyclerView?.visibility = View.GONE
            }
        } catch (e: Exception) {

            // Exceptions, for example from requireContext when the fragment is not attached, only
            // hide the loading indicator.
            hideLoading()
        }
    }

    /**
     * 设置过滤规则
     */
    fun setFilter(types: List<String>?, values: List<String>?) {
        // The filters are kept for later pages and for requests made when the tab is shown again,
        // and this call reloads from page 1.
        this.filterTypes = types
        this.filterValues = values
        pageIndex = firstPageIndex
        showLoading(resources.getString(R.string.user_str_coupon_loading))
        requestCouponList()
    }
}
