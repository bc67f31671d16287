/*
 * Shows one tab of a coupon wallet as a RecyclerView: either a grouped all-coupons list loaded in
 * one call, or a paged list for a single tab code. It also sends exposure and click tracking for
 * that tab. onCreate restores the tab item from the arguments that newInstance writes.
 * onActivityCreated builds the adapter, then gets the view models and observes their LiveData, so
 * the adapters already exist when results arrive. Each onFragmentShow calls loadCoupons, and
 * results come back through the observers into handleAllCouponResult or handleCouponListResult.
 * currentPage is shared by the first load, the retry button and load-more, and reportedPositions
 * is shared by every exposure pass.
 */
package com.cytavel.userbundle.business.coupon.mycoupon.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.hiubt.utils.NetworkUtil
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.ui.util.NoDoubleClickListener
import com.cytavel.userbundle.business.coupon.mycoupon.adapter.CouponAdapterV2
import com.cytavel.userbundle.business.coupon.mycoupon.adapter.CouponAdapterV3
import com.cytavel.userbundle.business.coupon.mycoupon.helper.AllCouponHelper
import com.cytavel.userbundle.business.coupon.mycoupon.model.CouponAllListModel
import com.cytavel.userbundle.business.coupon.mycoupon.model.CouponListModel
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponAllListResultItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponAllResult
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponListResult
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponStoreBean
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.CouponTabItem
import com.cytavel.userbundle.business.coupon.mycoupon.model.entity.getBusinessInfo
import com.cytavel.userbundle.business.coupon.mycoupon.myinterface.ToTabCallback
import com.cytavel.userbundle.business.coupon.mycoupon.view.CouponLoadMoreView
import com.cytavel.userbundle.environment.UserH5Helper
import com.cytavel.userbundle.utils.JSONUtils
import com.cytavel.userbundle.utils.UserUbtUtil
import kotlinx.android.synthetic.main.user_fragment_coupon_list_v2.*

class CouponFragment: BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(item: CouponTabItem, isValid: Boolean, parentIndex: Int): CouponFragment {
            // The tab item goes into the Bundle as JSON text and is decoded back into a
            // CouponTabItem in onCreate.
            val fragment = CouponFragment()
            val bundle = Bundle()
            // CouponTabItem ->字符串存放
            bundle.putString(tabItemKey, JSONUtils.toJson(item))
            bundle.putBoolean(validKey, isValid)
            bundle.putInt(parentIndexKey,parentIndex)
            fragment.arguments = bundle
            return fragment
        }

        private const val tabItemKey = "CouponTabItem"
        private const val validKey = "valid"
        private const val parentIndexKey = "parentIndex"
        private const val allCouponLabel = "全部券"
        private const val FIRST_PAGE = 1
    }

    private var couponAdapter: BaseQuickAdapter<CouponItem, BaseViewHolder>? = null

    private var allCouponAdapter: BaseQuickAdapter<CouponAllListResultItem, BaseViewHolder>? = null

    private var couponListModel: CouponListModel? = null
    private var couponAllListModel: CouponAllListModel? = null


    private var couponListResult: CouponListResult? = null
    private var callbackListener: FragmentCallbackListener? = null

    // The default uses code 100, the same code isAllCouponTab checks, so it only matters when the
    // fragment has no arguments.
    private var tabItem: CouponTabItem = CouponTabItem(allCouponLabel, 100)
    private var toTabCallback: ToTabCallback? = null
    // Holds the next page to request. It starts at 1, is reset by loadCoupons and observeData, and
    // only advances after a page that returned coupons.
    private var currentPage: Int = FIRST_PAGE
    private var parentIndex: Int = -1

    // region 埋点上报
    // 已经上报 item
    private val reportedPositions = arrayListOf<Int>()

    /**
     * 上报可见优惠券的曝光
     */
    private fun reportCouponView(view: View?) {
        // A view is reported only when it is VISIBLE, shown through all its ancestors, and has
        // some area on screen according to getGlobalVisibleRect. A null view, such as one not laid
        // out yet, is skipped.
        view?.let {
            if (it.visibility == View.VISIBLE && it.isShown) {
                if (it.getGlobalVisibleRect(Rect())) {
                    val tabName = tabItem.couponTabName
                    val data = hashMapOf(
                        "tabname" to (tabName ?: "")
                    )
                    if (it.tag != null) {
                        // The row tag is expected to hold the CouponItem, and its business info is
                        // merged into the payload after the tab name.
                        val couponItem = it.tag as CouponItem
                        Log.d("Bys", "onChildViewAttachedToWindow:$couponItem")
                        couponItem.getBusinessInfo()?.let { info ->
                            data.putAll(info)
                        }
                    }
                    UserUbtUtil.trackExposure(
                        "market",
                        "market_wallet_couponlist",
                        "market_wallet_couponlist_coupon",
                        "market_wallet_couponlist_coupon",
                        data
                    )
                }
            }
        }
    }
    // endregion

    /**
     * 点击购券
     */
    private var storeUrl: String = ""

    // Records the click with the tab name, then appends from=2 and businessType set to the tab
    // code before opening the page. storeUrl stays empty until some result has carried a coupon
    // store.
    private fun openCouponStore(url: String) {
        val data = hashMapOf("tabname" to (tabItem.couponTabName ?: ""))
        UserUbtUtil.trackClick("market", "market_wallet_couponlist", "market_wallet_couponlist_couponmall", data)
        val realUrl = UserH5Helper.appendUrlParams(url, "from", "2", "businessType", tabItem.couponTabCode.toString())
        WebStarter.with(context).setUrl(realUrl).start()
    }

    private fun isAllCouponTab(tabCode: Int): Boolean {
        // Both conditions are needed: with the helper disabled, tab 100 falls back to the paged
        // list like any other tab.
        return AllCouponHelper.isAllCouponEnabled(context) && tabCode == 100
    }

    // Resets to page 1 and shows the list area before requesting. Data arrives later through the
    // observers set up in observeData.
    private fun loadCoupons() {
        messageEmptyLayout.visibility = View.GONE
        errorLayout.visibility = View.GONE
        couponLayout.visibility = View.VISIBLE
        currentPage = 1

        if (NetworkUtil.isNetworkConnected(context)) {
            if (isAllCouponTab(tabItem.couponTabCode)) {
                couponAllListModel?.loadCouponAllList()
            } else {
                couponListModel?.loadCouponList(tabItem.couponTabCode, currentPage)
            }
        } else {
            // When offline no request is made and only the error layout stays visible, which
            // offers the retry button.
            messageEmptyLayout.visibility = View.GONE
            errorLayout.visibility = View.VISIBLE
            couponLayout.visibility = View.GONE
        }
    }

    private fun handleAllCouponResult(result: CouponAllResult?) {
        // Groups whose size is null count as 0 and are dropped. If the safe cast yields null, the
        // result is handled like an empty one below.
        val list = result?.groups?.filter { it.size ?: 0 > 0 } as? ArrayList<CouponAllListResultItem>

        // Numbering runs across groups, so groups of 2 and 3 coupons get indices 1, 2 and then 3,
        // 4, 5.
        var index = 1
        list?.forEach { item ->
            item.coupons?.forEach {
                it._indexView = index;
                index++
            }
        }

        if (list.isNullOrEmpty()) {
            couponLayout.visibility = View.GONE
            messageEmptyLayout.visibility = View.VISIBLE

            result?.couponStore?.let { store ->
                storeUrl = store.url.toString()
                // The buy button is hidden when the store has no button text, even if a url is
                // present.
                buyCouponView.visibility = if (store.buttonText.isNullOrEmpty()) View.GONE else View.VISIBLE
                buyCouponView.text = store.buttonText
            }
        } else {
            couponLayout.visibility = View.VISIBLE
            messageEmptyLayout.visibility = View.GONE
            allCouponAdapter?.setNewData(list)
        }
    }

    // A null result is treated as a failed load for the load-more footer. The result is still
    // stored for onFragmentShow, and its store, possibly null, is passed to the host.
    private fun handleCouponListResult(result: CouponListResult?) {
        if (result != null) {
            couponAdapter?.loadMoreComplete()
        } else {
            couponAdapter?.loadMoreFail()

        }
        couponListResult = result
        callbackListener?.onCouponStoreUpdated(result?.couponStore)

        val newData = result?.coupons

        // Only the first page chooses between the empty state and the list. Later pages are simply
        // appended to the adapter.
        if (currentPage == FIRST_PAGE) {
            if (newData.isNullOrEmpty()) {
                messageEmptyLayout.visibility = View.VISIBLE
                errorLayout.visibility = View.GONE
                couponLayout.visibility = View.GONE

                result?.couponStore?.let { store ->
                    storeUrl = store.url.toString()
                    buyCouponView.visibility = if (store.buttonText.isNullOrEmpty()) View.GONE else View.VISIBLE
                    buyCouponView.text = store.buttonText
                }
            } else {
                messageEmptyLayout.visibility = View.GONE
                errorLayout.visibility = View.GONE
                couponLayout.visibility = View.VISIBLE

                // Only first-page items are numbered here, starting at 1. Appended pages keep
                // whatever _indexView they came with.
                var indexView = 1
                newData?.forEach {
                    it._indexView = indexView
                    indexView++
                }
                couponAdapter?.setNewData(newData)

                //布局完成后上报当前可见元素
                couponLayout?.viewTreeObserver
                    ?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        // The listener removes itself after the first layout pass, so the first
                        // page is reported once, after its rows exist.
                        override fun onGlobalLayout() {
                            reportVisibleItems()
                            couponLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    })
            }
        } else {
            newData?.let {
                couponAdapter?.addData(it)
            }
        }

        // After a non-empty page 1, currentPage becomes 2. An empty page leaves it unchanged, so
        // the next request asks for the same page again.
        if (!newData.isNullOrEmpty()) {
            currentPage++
        }

        // Only an explicit true ends load-more. A false or null lastPage keeps it enabled.
        if (result?.lastPage == true) {
            couponAdapter?.loadMoreEnd()
        }
    }

    private fun setupViews() {
        buyCouponView.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                openCouponStore(storeUrl)
            }
        })

        // Retry uses the current page rather than resetting to 1, so after a failed later page it
        // asks for that page again.
        error_reload_tv.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (isAllCouponTab(tabItem.couponTabCode)) {
                    couponAllListModel?.loadCouponAllList()
                } else {
                    couponListModel?.loadCouponList(tabItem.couponTabCode, currentPage)
                }
            }
        })

        if (isAllCouponTab(tabItem.couponTabCode)) {
            // The all-coupons adapter has no load-more, since its list arrives in one response.
            allCouponAdapter = CouponAdapterV3(requireContext(), tabItem).apply {
                setTabCallback(toTabCallback)
            }
            couponLayout.adapter = allCouponAdapter
        } else {
            couponAdapter = CouponAdapterV2(requireContext(), tabItem, parentIndex).apply {
                setEnableLoadMore(true)
                setLoadMoreView(CouponLoadMoreView())
                // currentPage is read when the listener fires, so it requests the page after the
                // last one that returned coupons.
                setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
                    // 加载下一页数据
                    this@CouponFragment.couponListModel?.loadCouponList(
                        this@CouponFragment.tabItem.couponTabCode,
                        this@CouponFragment.currentPage
                    )
                }, couponLayout)
            }
            couponLayout.adapter = couponAdapter
        }

        couponLayout.layoutManager = LinearLayoutManager(context)

        // Exposure is checked again whenever scrolling stops, which picks up rows that have come
        // into view.
        couponLayout.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleItems()
                }
            }
        })

        couponLayout.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // The first row gets 12dp of top spacing and every other row gets 8dp. A view
                // without an adapter position, which gives -1, also gets 8dp.
                val topPadding = if (parent.getChildAdapterPosition(view) == 0) 12f else 8f
                outRect.top = DeviceUtil.dp2px(context, topPadding)
            }
        })
    }

    override fun getContentViewId(): Int = R.layout.user_fragment_coupon_list_v2

    override fun initView(rootView: View, savedInstanceState: Bundle?) {
        // 基本不用
    }

    // setupViews must run before initModels so the adapters exist before any observer delivers
    // data.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupViews()
        initModels()
    }

    // The view models are scoped to this fragment through ViewModelProviders.of(this), and the
    // null checks keep any instance already held.
    private fun initModels() {
        if (couponListModel == null) {
            couponListModel = ViewModelProviders.of(this).get(CouponListModel::class.java)
        }

        if (couponAllListModel == null) {
            couponAllListModel = ViewModelProviders.of(this).get(CouponAllListModel::class.java)
        }
        observeData()
    }

    // Only the model that matches this tab is observed. The hasObservers check stops a repeat call
    // from adding a second observer, and tying it to viewLifecycleOwner removes it when the view
    // is destroyed.
    private fun observeData() {
        if (isAllCouponTab(tabItem.couponTabCode)) {
            // 观察全部券数据
            couponAllListModel?.couponAllData?.let { model ->
                if (!model.hasObservers()) {
                    try {
                        model.observe(viewLifecycleOwner, Observer { result ->
                            handleAllCouponResult(result)
                        })
                    } catch (e: Exception) {
                    }
                }
            }
        } else {
            couponListModel?.couponList?.let { model ->
                if (!model.hasObservers()) {
                    try {
                        currentPage = FIRST_PAGE
                        model.observe(viewLifecycleOwner, Observer { result ->
                            handleCouponListResult(result)
                        })
                    } catch (e: Exception) {
                    }
                }

            }
        }
    }

    fun setToTabCallback(callback: ToTabCallback?) {
        toTabCallback = callback
    }

    // The host activity receives store updates only if it implements FragmentCallbackListener. The
    // reference is dropped in onDetach.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentCallbackListener) {
            callbackListener = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onActivityCreated, because setupViews and observeData read tabItem
        // and parentIndex.
        arguments?.let { arg ->
            tabItem = JSONUtils.fromJson(arg.getString(tabItemKey), CouponTabItem::class.java)
            parentIndex = arg.getInt(parentIndexKey)
        }
    }

    override fun onDetach() {
        super.onDetach()
        callbackListener = null
    }

    // Each show reloads from page 1. Exposure is then checked against rows from the previous
    // result, since the new one arrives later. With no previous result the method returns early.
    override fun onFragmentShow() {
        super.onFragmentShow()
        loadCoupons()
        // 添加区域上报
        var newData = couponListResult?.coupons ?: return
        if (newData.size > 0) {
            reportVisibleItems()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Clearing the list means every item still on screen is reported again on the next pass
        // after hiding or showing.
        reportedPositions.clear()
    }

    /**
     * 获取显示优惠券总区域里面的元素
     */
    private fun reportVisibleItems() {
        // This guards against running after the view has gone, for example from a late layout or
        // scroll callback.
        if (couponLayout == null) return
        val layoutManager = couponLayout.layoutManager as LinearLayoutManager

        // Example: the previous pass stored 0..4 and the rows now span 3..6. Then only 5 and 6 are
        // reported, and 3..6 becomes the stored set. An empty list gives -1..-1, whose view is
        // null and is skipped.
        val visible = intArrayOf(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition())

        var newReportPositions = arrayListOf<Int>()
        // The scan skips positions already reported, so items still on screen since
        // the last pass are not reported again.
        for (index in visible[0]..visible[1]) {
            if (!reportedPositions.contains(index)) {
                reportCouponView(layoutManager.findViewByPosition(index))
            }
            newReportPositions.add(index)
        }

        // The list is replaced, not merged: it keeps only the positions visible in this pass, so
        // an item that scrolls away and back is reported again.
        reportedPositions.clear()
        reportedPositions.addAll(newReportPositions)
    }

    // Implemented by the host activity. It is called for every paged-list result, with a null
    // store when the result or its store is missing.
    interface FragmentCallbackListener {
        fun onCouponStoreUpdated(store: CouponStoreBean?)
    }
}
