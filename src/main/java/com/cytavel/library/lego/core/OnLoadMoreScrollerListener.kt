/*
 * Watches a LegoRecyclerView's scrolling and global layout to decide when the LoadMoreCard near
 * the end of the list should start loading. onScrolled finds the LoadMoreCard at or just before
 * the last visible item. tryLoadMore then checks that the bottom has been reached, and loadMore
 * sets the loading flags and calls card.loadMore. The loading flag blocks repeat triggers until
 * the card again reports that it can load. autoLoadEnabled gates the layout-time check. The layout
 * listener is added in init and is removed only by detachLayoutListener.
 */
package com.cytavel.library.lego.core

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cytavel.library.lego.LoadMoreCard

/**
 * Description: 是否到达底部的检测器
 * 主要任务是判断列表是否划动到底部，触发加载更多组件加载更多事件
 */
class OnLoadMoreScrollerListener(
    private val legoRecyclerView: LegoRecyclerView,
    private val delegate: CardManager
) : RecyclerView.OnScrollListener(),
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Written only in onScrolled, set to the current item count when a previous load is seen to
     * have finished.
     */
    private var loadedItemCount = 0
    /**
     * True from loadMore until onScrolled sees canLoadMore on the card again; while true,
     * tryLoadMore and loadMore return at once.
     */
    private var loading = false
    /**
     * Gates checkLoadMoreOnLayout. It is cleared by any loadMore or by the first layout check that
     * does not load, and only setAutoLoadEnabled turns it back on.
     */
    private var autoLoadEnabled = true

    init {
        // From here on, every global layout of the list runs checkLoadMoreOnLayout.
        legoRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /**
     * 获取最后一个可见的ItemPosition
     */
    private fun getLastVisiblePosition(manager: RecyclerView.LayoutManager): Int {
        // Stays 0 for other layout managers and for an empty staggered result; GridLayoutManager
        // is a LinearLayoutManager, so it takes the first branch.
        var lastVisiblePosition = 0
        if (manager is LinearLayoutManager) {
            lastVisiblePosition = manager.findLastVisibleItemPosition()
        } else if (manager is StaggeredGridLayoutManager) {
            // StaggeredGridLayoutManager 取第一列的最后可见位置
            val arr = manager.findLastVisibleItemPositions(null)
            if (arr.isNotEmpty()) {
                lastVisiblePosition = arr[0]
            }
        }
        return lastVisiblePosition
    }

    private fun tryLoadMore(
        layoutManager: RecyclerView.LayoutManager, footerViewCount: Int, card: LoadMoreCard
    ) {
        if (loading) return

        // Example: itemCount 21 with the footer shown (footerViewCount 1) fires once the last
        // visible position is 19 or more, so the footer at 20 need not be on screen yet.
        if (layoutManager.itemCount - 1 <= getLastVisiblePosition(layoutManager) + footerViewCount) {
            // 为了避免出现重复触发的情况，这里加入判断
            if (canLoadMore(card) || card.lazyLoad) {
                loadMore(card)
            }
        }
    }

    private fun loadMore(card: LoadMoreCard) {
        if (loading) return

        // Flags are set before card.loadMore, so any call back into this listener during that call
        // finds loading set and returns.
        card.isLoading = true
        loading = true
        autoLoadEnabled = false
        card.loadMore()
    }

    private fun canLoadMore(card: LoadMoreCard): Boolean {
        // The card must report that the previous load has ended and that it is not loading.
        return card.canLoadMore && card.isLoadEnd && !card.isLoading
    }

    private fun checkLoadMoreOnLayout() {
        if (!autoLoadEnabled) {
            return
        }
        if (!legoRecyclerView.isShown) {
            return
        }
        // With the footer shown, the load-more module sits one before the last; for example, 5
        // modules give index 3.
        val footerIndex =
            if (legoRecyclerView.isFooterShow()) (delegate.getModuleCount() - 2) else (delegate.getModuleCount() - 1)
        if (footerIndex < 0) {
            return
        }
        val card = delegate.getModuleAt(footerIndex) ?: return
        if (card is LoadMoreCard) {
            if (card.lazyLoad) {
                val layoutManager = legoRecyclerView.layoutManager ?: return
                val itemCount = layoutManager.itemCount
                if (itemCount < 0) return
                val lastVisibleItemPosition = getLastVisiblePosition(layoutManager)
                // This fires when the last item is already on screen, as with a short list that
                // does not fill the view.
                if (lastVisibleItemPosition >= itemCount - 1) {
                    loadMore(card)
                    return
                }
            }
            // 非 lazyLoad 或尚未到达底部时停止自动加载
            autoLoadEnabled = false
        }
    }

    fun setAutoLoadEnabled(enable: Boolean) {
        autoLoadEnabled = enable
    }

    fun isAutoLoadEnabled(): Boolean {
        return autoLoadEnabled
    }

    fun detachLayoutListener() {
        // Failures while removing the listener are ignored.
        try {
            legoRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } catch (e: Exception) {
        }
    }

    override fun onGlobalLayout() {
        checkLoadMoreOnLayout()
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        //如果是向上划动，则不需要检测
        if (dy < 0) {
            return
        }

        try {
            val layoutManager = recyclerView.layoutManager
            // 这个是判断当前需不需要的预留位置的
            val footerViewCount = if (legoRecyclerView.isFooterShow()) 1 else 0
            // 获取这个最后可见位置。
            val lastVisiblePosition = layoutManager?.run { getLastVisiblePosition(this) } ?: 0

            // Any lastVisiblePosition computed above without a manager is never used, because the
            // method returns here.
            layoutManager ?: return

            var card: LoadMoreCard?
            val lastPositionIndex = layoutManager.itemCount - 1

            if (lastVisiblePosition == lastPositionIndex) {
                // When the footer is the last item, the card just before it is taken, with a
                // fallback to the second-last lazy-load module.
                if (legoRecyclerView.isFooterShow()) {
                    if (lastVisiblePosition - 1 < 0) return
                    card = delegate.getCardByPosition(lastVisiblePosition - 1) as? LoadMoreCard
                    val count = delegate.getModuleCount()
                    if (card == null && count >= 2) {
                        //兼容业务错误使用，lastCard 为Footer Card的情况
                        val module = delegate.getModuleAt(count - 2)
                        if (module is LoadMoreCard && module.lazyLoad) {
                            card = module
                        }
                    }
                } else {
                    card = delegate.getCardByPosition(lastVisiblePosition) as? LoadMoreCard
                    if (card == null) {
                        //兼容lastCard 可能是Footer CardView
                        val moduleCount = delegate.getModuleCount()
                        val module = if (moduleCount >= 1) delegate.getModuleAt(moduleCount - 1) else null
                        if (module is LoadMoreCard && module.lazyLoad) {
                            card = module
                        }
                    }
                }
            } else {
                // When the last item is not visible, only a LoadMoreCard at the last visible
                // position counts.
                card = delegate.getCardByPosition(lastVisiblePosition) as? LoadMoreCard
            }
            if (card == null) {
                return
            }
            //开始是否检测
            if (loading) {
                // Loading stays true until the card reports it can load again; then the flag is
                // reset and the same scroll may trigger the next load.
                if (canLoadMore(card)) {
                    loadedItemCount = layoutManager.itemCount
                    loading = false
                    tryLoadMore(layoutManager, footerViewCount, card)
                }
            } else {
                tryLoadMore(layoutManager, footerViewCount, card)
            }
        } catch (e: Exception) {
        }

    }

}
