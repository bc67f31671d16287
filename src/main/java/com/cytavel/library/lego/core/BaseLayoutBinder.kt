package com.cytavel.library.lego.core

/**
 * A binder with rows of its own layout inside a card (SimpleCard.addSubBinder), paged like a
 * LoadMoreCard: the card hands it the page's load-more callback through [init], and the binder
 * reports its page ends through it.
 */
abstract class BaseLayoutBinder : AbstractLayoutBinder() {

    private var loadMoreCallback: ILoadMoreCallback? = null

    var lazyLoad = false

    var isLoading = false
        private set

    fun init(loadMoreCallback: ILoadMoreCallback?, lazyLoad: Boolean) {
        this.loadMoreCallback = loadMoreCallback
        this.lazyLoad = lazyLoad
    }

    /** The layout of the binder's rows; its adapter is made from it. */
    open fun layout(): LayoutModel = LayoutModel()

    /** The next page is wanted. */
    open fun onLoadMore() {}

    /** The page is refreshed. */
    open fun onRefresh() {}

    /** A first-page load starts: the footer shows loading until a page end is reported. */
    fun markLoadingFirstPage() {
        isLoading = true
        loadMoreCallback?.onLoading()
    }

    /** A page has arrived and more may follow. */
    fun loadEnd() {
        isLoading = false
        show()
        loadMoreCallback?.onLoadEnd()
    }

    /** The last page has arrived (or none could be had). */
    fun loadEndWithNoMoreData() {
        isLoading = false
        show()
        loadMoreCallback?.onLoadEndWithNoMore()
    }
}
