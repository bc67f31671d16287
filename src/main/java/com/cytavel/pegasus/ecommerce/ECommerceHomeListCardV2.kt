/*
 * A paged card with a two-tab header: tab 0 lists brand specials from mSpecialAdapter as this
 * card's own rows, and tab 1 hands content to the stagger-list sub-binder. The presenter loads
 * pages and reports back through the onLoadVenue callbacks, where results either replace or extend
 * the special data. onAttachPage wires the header, the sub-binder and the tab listener, onCreate
 * builds the presenter, and onDestroy releases all three. isFirstLoad turns load-more requests
 * into refreshes until the first page succeeds.
 */
package com.cytavel.pegasus.ecommerce

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.LoadMoreCard
import com.cytavel.library.lego.core.BaseLayoutBinder
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.protocol.ILifeCircleListener
import com.cytavel.pegasus.ecommerce.adapter.ECommerceHomeSpecialAdapter
import com.cytavel.pegasus.ecommerce.common.logDebug
import com.cytavel.pegasus.ecommerce.common.toSenseKey
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.holders.EmptyViewHolder
import com.cytavel.pegasus.ecommerce.listeners.IOnTabSelectedListener
import com.cytavel.pegasus.ecommerce.model.entity.ECBrandActEntity
import com.cytavel.pegasus.ecommerce.model.entity.ECTabBean
import com.cytavel.pegasus.ecommerce.presenter.ECSpecialPresenterImpl
import com.cytavel.pegasus.ecommerce.presenter.IECSpecialPresenter
import com.cytavel.pegasus.ecommerce.ubt.ECommerceHomeUbt
import com.cytavel.pegasus.ecommerce.utils.EcommerceCache
import com.cytavel.pegasus.ecommerce.utils.getScreenWidth
import com.cytavel.pegasus.ecommerce.view.ECStaggerListView
import com.cytavel.pegasus.ecommerce.view.EcommerceTabHeader

class ECommerceHomeListCardV2 : LoadMoreCard(), ILifeCircleListener, IECSpecialPresenter.IView {

    /**
     * Set only in onCreate when context is non-null; every use goes through ?. so earlier calls do
     * nothing.
     */
    private var presenter: IECSpecialPresenter? = null

    // Tab id 0 shows the brand special list, tab id 1 the stagger list
    private var currentTab: ECTabBean? = null

    /**
     * Built on first access with force-unwrapped context and parent, so that access must come
     * after both are set, as in onAttachPage.
     */
    private val mHomeListAdapter by lazy {
        ECStaggerListView(context!!, parent!!, pageKey).apply {
            init(loadMoreListener, lazyLoad)
        }
    }

    private val mSpecialAdapter by lazy {
        ECommerceHomeSpecialAdapter(pageKey)
    }

    private val mTabHeader by lazy {
        EcommerceTabHeader(context!!, parent!!, pageKey).apply {
            notifyBySelf = true
        }
    }

    /**
     * Cleared only by a successful page; failures and empty results leave it true, so the next
     * load-more retries a full refresh.
     */
    private var isFirstLoad = true

    /**
     * Marks first-page loading on the base card before the presenter reloads.
     */
    private fun doRefresh() {
        markLoadingFirstPage()
        presenter?.refresh()
    }

    private fun parseSceneKey() = toSenseKey(pageKey)

    /**
     * Rows come only from tab 0; before any tab is picked, or on tab 1, this card has none and the
     * sub-binder supplies tab 1 content.
     */
    override fun getItemCount(): Int {
        return when (currentTab?.tabId) {
            0 -> mSpecialAdapter.itemCount
            else -> 0
        }
    }

    /**
     * Asked only for positions below getItemCount, which is non-zero only on tab 0, so the special
     * adapter is the sole source of types.
     */
    override fun getMultiViewType(position: Int): Int {
        return mSpecialAdapter.getListViewType(position)
    }

    /**
     * Null unless tab 1 is selected, including before any selection.
     */
    fun getVisibleLoadMoreSubBinder(): BaseLayoutBinder? {
        val currentTabValue = currentTab
        return when {
            currentTabValue != null && currentTabValue.tabId == 1 ->
                mHomeListAdapter
            else -> null
        }
    }

    override fun layout(): LayoutModel {
        val model = LayoutModel(LayoutType.LINEAR)
        // WALLET_V3 gets no padding and other pages 12; the pixel value is shared through
        // EcommerceCache.
        val padding = if (pageKey == "WALLET_V3") 0 else 12
        EcommerceCache.padding = padding.toPxFromInt()
        model.leftMargin = 8.toPxFromInt()
        model.setSpan(EcommerceCache.padding)
        return model
    }

    override fun onAttachPage(parent: ViewGroup) {
        super.onAttachPage(parent)
        lifeCircleListener = this
        setHeader(mTabHeader)
        addSubBinder(mHomeListAdapter)
        // Each selection records the tab, informs the stagger list and shows the card, then
        // refreshes the chosen tab only when it holds no items, so switching back keeps loaded
        // data.
        mTabHeader.onTabSelectedListener = object : IOnTabSelectedListener {
            override fun onTabSelected(tab: ECTabBean, position: Int) {
                ECommerceHomeUbt.clickTab(parseSceneKey(), tab.tabName)
                currentTab = tab
                mHomeListAdapter.onTabSelectedChanged(tab)
                show()
                // itemCount here is this card's getItemCount, which now reports the special
                // adapter's count because currentTab was just set.
                if (currentTab?.tabId == 0 && itemCount <= 0) {
                    logDebug("onTabSelected 品牌特卖")
                    doRefresh()
                } else if (currentTab?.tabId == 1 &&
                    mHomeListAdapter.getItemCount() <= 0
                ) {
                    logDebug("onTabSelected 甄选好物")
                    mHomeListAdapter.doRefresh()
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        val itemCount = mSpecialAdapter.itemCount
        // Skips positions outside the special data.
        if (itemCount > 0 && position < itemCount) {
            mSpecialAdapter.onBindListViewHolder(holder, position)
        }
    }

    /**
     * The presenter must exist before loadLocalCity and setSenseKey; without a context both are
     * skipped.
     */
    override fun onCreate() {
        super.onCreate()
        context?.let {
            presenter = ECSpecialPresenterImpl(it, this)
        }
        presenter?.loadLocalCity()
        mHomeListAdapter.doOnCreate()
        mTabHeader.doOnCreate()
        EcommerceCache.screenWidth = getScreenWidth()
        presenter?.setSenseKey(parseSceneKey())
        ECommerceHomeUbt.onNewPageEnter(parseSceneKey())
    }

    /**
     * Falls back to EmptyViewHolder when there is no parent or no special data yet.
     */
    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        val parent = parent
        return if (parent == null) {
            EmptyViewHolder(context!!)
        } else {
            if (mSpecialAdapter.itemCount > 0) {
                mSpecialAdapter.onCreateListViewHolder(parent, viewType)
            } else {
                EmptyViewHolder(parent.context)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        mHomeListAdapter.doOnDestroy()
        mTabHeader.doOnDestroy()
        ECommerceHomeUbt.onNewPageOut(parseSceneKey())
    }

    /**
     * Until a page succeeds, load-more performs a full refresh; afterwards it requests the next
     * page.
     */
    override fun onLoadMore() {
        super.onLoadMore()
        logDebug("onLoadMore 品牌特卖")
        if (isFirstLoad) {
            doRefresh()
        } else {
            presenter?.loadMore()
        }
    }

    /**
     * Failure and no-data both stop paging with no more data, whether or not the request was a
     * refresh.
     */
    override fun onLoadVenueFailed(isRefresh: Boolean) {
        loadEndWithNoMoreData()
    }

    override fun onLoadVenueNoData(isRefresh: Boolean) {
        loadEndWithNoMoreData()
    }

    /**
     * A refresh replaces the data and shows the card; a load-more appends and ends the loading
     * state.
     */
    override fun onLoadVenueSuccess(isRefresh: Boolean, data: List<ECBrandActEntity>) {
        isFirstLoad = false
        if (isRefresh) {
            mSpecialAdapter.setData(data)
            show()
        } else {
            mSpecialAdapter.appendData(data)
            loadEnd()
        }
    }

    /**
     * Pairs with onResume so the page-out and page-enter events follow visibility.
     */
    override fun onPause() {
        ECommerceHomeUbt.onNewPageOut(parseSceneKey())
    }

    /**
     * For example, on WALLET_V3 after the first successful page, isFirstLoad is false, so a
     * refresh does nothing, while any other pageKey refreshes every time.
     */
    override fun onRefresh() {
        super.onRefresh()
        logDebug("onRefresh 品牌特卖")
        // On the wallet page only the first load is triggered by refresh
        if ("WALLET_V3" == pageKey && isFirstLoad ||
            "WALLET_V3" != pageKey
        ) {
            doRefresh()
        }
    }

    override fun onResume() {
        ECommerceHomeUbt.onNewPageEnter(parseSceneKey())
    }

    override fun onStop() {
    }
}
