/*
 * Adds paging to SimpleCard. curPage counts pages, canLoadMore gates the next request, and
 * loadMoreListener receives loading, loaded and no-more events. loadMore marks the card as loading
 * and runs the onLoadMore hook; the subclass then fetches and calls loadEnd, which redraws rows
 * and advances the page, or loadEndWithNoMoreData. refresh and refreshComplete reset paging, and
 * refreshComplete leaves curPage at 2 because notifyLoadSuccess increments it.
 */
package com.cytavel.library.lego

import com.cytavel.library.lego.core.ILoadMore
import com.cytavel.library.lego.core.ILoadMoreCallback

/**
 *
 * Description:页面带分页的卡片基类
 *
 *
 * 需要根据请求接口结果，将此值设置为true：[.canLoadMore]
 */
abstract class LoadMoreCard : SimpleCard(), ILoadMore {

    /**
     * Set only through setLoadMoreStatusListener; every event below is skipped while it is null.
     */
    protected var loadMoreListener: ILoadMoreCallback? = null

    /**
     * Page the next request should ask for: 1 before the first page arrives, 2 once
     * refreshComplete ran, plus one for each loadEnd.
     */
    protected var curPage = 1
        private set

    override var canLoadMore = false

    /**
     * 懒加载
     */
    var lazyLoad = false

    override fun onCreate() {
        super.onCreate()
        curPage = 1
    }

    override fun loadEnd() {
        super.loadEnd()
        // Rows are redrawn before the page counter advances and the listener hears onLoadEnd.
        notifyDataChange()
        notifyLoadSuccess()
    }

    override fun loadEndWithNoMoreData() {
        // Unlike loadEnd, the page counter stays put and the listener gets onLoadEndWithNoMore
        // instead of onLoadEnd.
        canLoadMore = false
        notifyDataChange()
        loadMoreListener?.onLoadEndWithNoMore()
    }


    override fun refresh() {
        super.refresh()
        curPage = 1
        onRefresh()
    }

    override fun refreshComplete() {
        super.refreshComplete()
        canLoadMore = true
        // Set to 1, then raised to 2 by notifyLoadSuccess, so the next loadMore asks for page 2.
        curPage = 1
        notifyLoadSuccess()
        changeListener?.onCardRefreshed(this)
    }

    /**
     * 当执行[.refresh]时，可执行自定义逻辑
     */
    protected open fun onRefresh() {

    }

    override fun loadMore() {
        // Marks a request in flight before the hook runs, so the footer shows loading first.
        isLoading = true
        isLoadEnd = false
        loadMoreListener?.onLoading()
        onLoadMore()
    }

    /**
     * 当执行[.loadMore]时，可执行自定义逻辑
     */
    protected open fun onLoadMore() {

    }

    override fun revertStatus() {
        super.revertStatus()
        // Loading is re-enabled after the superclass restores its own status.
        canLoadMore = true
    }

    override fun setLoadMoreStatusListener(loadMoreListener: ILoadMoreCallback) {
        this.loadMoreListener = loadMoreListener
    }

    /** A first-page load starts (a refresh or a tab switch): paging starts again from page 1. */
    fun markLoadingFirstPage() {
        curPage = 1
        markLoadingData(true)
    }

    /** Whether the card waits for data: meanwhile the footer shows loading and no next page is asked. */
    fun markLoadingData(loading: Boolean) {
        isLoading = loading
        // isLoadEnd is always the opposite of isLoading here; only the loading case informs the
        // listener.
        isLoadEnd = !loading
        if (loading) loadMoreListener?.onLoading()
    }

    /**
     * 页码加一并通知加载成功
     */
    private fun notifyLoadSuccess() {
        curPage++
        loadMoreListener?.onLoadEnd()
    }

    /**
     * True only until a first page completes: curPage is 1 after refresh or onCreate, then 2 or
     * more after refreshComplete or loadEnd.
     */
    protected val isFirstPage: Boolean
        get() = curPage <= 1
}
