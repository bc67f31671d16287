/*
 * Acts both as a stagger-layout section binder and as the presenter's View. Binder callbacks that
 * create, bind and count items go to ECommerceHomeAdapter, and ECommerceHomeListPresenterImpl is
 * handed this object so it can report list data, end of data and errors. isFirstLoad stays true
 * until showNetList or addMoreList runs, and it decides whether load-more and refresh start a
 * first-page load. Items are counted only while the selected tab has tabId 1, so the section stays
 * empty until onTabSelectedChanged passes such a tab.
 */
package com.cytavel.pegasus.ecommerce.view

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.core.BaseLayoutBinder
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.pegasus.ecommerce.adapter.ECommerceHomeAdapter
import com.cytavel.pegasus.ecommerce.common.toSenseKey
import com.cytavel.pegasus.ecommerce.exts.toPxFromInt
import com.cytavel.pegasus.ecommerce.model.entity.ECTabBean
import com.cytavel.pegasus.ecommerce.model.entity.ECommerceEntity
import com.cytavel.pegasus.ecommerce.presenter.ECommerceHomeListPresenter
import com.cytavel.pegasus.ecommerce.presenter.ECommerceHomeListPresenterImpl
import com.cytavel.pegasus.ecommerce.utils.EcommerceCache
import com.cytavel.ui.widget.HMUIToast

class ECStaggerListView(
    private val context: Context,
    private val parent: ViewGroup,
    private val pageKey: String
) : ECommerceHomeListPresenter.View, BaseLayoutBinder() {
    private var currentTab: ECTabBean? = null
    /**
     * The adapter is tagged at construction with the sense key derived from pageKey.
     */
    private val staggerAdapter: ECommerceHomeAdapter = ECommerceHomeAdapter(parent, context).apply {
        updateSenseKey(toSenseKey(pageKey))
    }
    private val homeListPresenter: ECommerceHomeListPresenter = ECommerceHomeListPresenterImpl(context, this)
    private var isFirstLoad = true

    /**
     * Receives a further page: it appends any non-empty results, then ends the load-more state.
     */
    override fun addMoreList(entityList: MutableList<ECommerceEntity>?) {
        isFirstLoad = false
        appendStaggerListData(entityList)
        loadEnd()
    }

    fun appendStaggerListData(entityList: MutableList<ECommerceEntity>?) {
        if (!entityList.isNullOrEmpty()) {
            staggerAdapter.appendData(entityList)
        }
    }

    override fun hideAll() {

    }

    /**
     * Receives the first page, which replaces the adapter data or clears it when the list is null
     * or empty.
     */
    override fun showNetList(entityList: MutableList<ECommerceEntity>?) {
        isFirstLoad = false
        updateListData(entityList)
        show()
    }

    override fun noMoreData() {
        loadEndWithNoMoreData()
    }

    /**
     * An error ends paging as if no more data existed, and the message is shown only when it is
     * non-empty.
     */
    override fun onServerError(msg: String?) {
        noMoreData()
        if (!TextUtils.isEmpty(msg)) {
            HMUIToast.toast(context, msg)
        }
    }

    override fun refreshAll(){

    }

    fun doRefresh(){
        // Marks a first-page load and passes true to the presenter; onLoadMore passes false for
        // later pages.
        markLoadingFirstPage()
        homeListPresenter.setLoading(true)
    }

    fun doOnCreate() {
        homeListPresenter.refresh()
        homeListPresenter.search(toSenseKey(pageKey))
    }

    fun doOnDestroy() {
        homeListPresenter.loadMore()
    }

    fun updateListData(entityList: MutableList<ECommerceEntity>?) {
        if (entityList.isNullOrEmpty()) {
            staggerAdapter.clearData()
        } else {
            staggerAdapter.setData(entityList)
        }
    }

    override fun layout(): LayoutModel {
        val layoutModel = LayoutModel(LayoutType.STAGGER)
        layoutModel.rightMargin = 2
        layoutModel.paddingTop = EcommerceCache.getItemSpacing()
        layoutModel.bottomMargin = EcommerceCache.getLineSpacing()
        EcommerceCache.padding = 12.toPxFromInt()
        // The padding is 0 for WALLET_V3 and 12 through toPxFromInt for other pages. It is stored
        // in the shared EcommerceCache and also passed to setSpan.
        EcommerceCache.padding = (if (pageKey == "WALLET_V3") 0 else 12).toPxFromInt()
        layoutModel.setSpan(EcommerceCache.padding)
        return layoutModel
    }

    override fun getItemCount(): Int {
        // Any other tab, or no tab selected, yields 0 items.
        if (currentTab?.tabId == 1) {
            return staggerAdapter.getListItemCount()
        } else {
            return 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, multiType: Int) {
        staggerAdapter.onBindListViewHolder(holder, position)
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        return staggerAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onLoadMore() {
        super.onLoadMore()
        // Before any page has arrived, load-more starts a first-page load instead.
        if (isFirstLoad)                         //首次加载走刷新
            doRefresh()
        else
            homeListPresenter.setLoading(false)
    }

    override fun onRefresh() {
        super.onRefresh()
        //WALLET_V3 仅首次加载时刷新，其它页面每次刷新
        if("WALLET_V3"==pageKey&&isFirstLoad||"WALLET_V3"!=pageKey)
            doRefresh()
    }

    override fun getMultiViewType(position: Int): Int {
        return staggerAdapter.getListViewType(position)
    }

    fun onTabSelectedChanged(tab: ECTabBean) {
        currentTab = tab
    }
}
