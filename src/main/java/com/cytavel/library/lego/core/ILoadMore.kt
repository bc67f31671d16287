/*
 * Capability a card implements to load further pages and report loading status through a callback.
 */
package com.cytavel.library.lego.core

/**
 * 加载更多能力
 */
interface ILoadMore {

    var canLoadMore: Boolean

    fun setLoadMoreStatusListener(loadMoreListener: ILoadMoreCallback)

    fun loadMore()

    // 数据已加载完毕, 但没有更多数据
    fun loadEndWithNoMoreData()
}
