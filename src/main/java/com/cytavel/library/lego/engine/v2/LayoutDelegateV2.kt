/*
 * Drives a RecyclerView through a staggered grid layout manager. setLayoutConfig must run first,
 * because it creates the layout manager, the LayoutAdapterV2, the divider decoration and the
 * scroll listener. Until then the adapter field is null and every adapter call does nothing. Later
 * calls pass lists of LayoutViewAdapter to that adapter, and addAdapters may swap in a new layout
 * manager when the first grid model asks for another column count. The scroll listener uses
 * reflection to have the staggered manager check for gaps.
 */
package com.cytavel.library.lego.engine.v2

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.core.ILayoutDelegate
import java.lang.reflect.Method

/**
 * 基于LayoutManager的 布局方式
 */
internal class LayoutDelegateV2(rv: RecyclerView) : ILayoutDelegate {


    var recyclerView: RecyclerView = rv

    private var adapter: LayoutAdapterV2? = null

    private var staggeredLayoutManager: StaggeredGridLayoutManager? = null

    private var layoutConfig: LayoutConfig? = null

    private var checkForGapsMethod: Method? = null
    private var markItemDecorInsetsDirtyMethod: Method? = null

    private fun installScrollListener() {
        if (!isEnabled()) return
        try {
            checkForGapsMethod = StaggeredGridLayoutManager::class.java.getDeclaredMethod("checkForGaps").apply { isAccessible = true }
            markItemDecorInsetsDirtyMethod = RecyclerView::class.java.getDeclaredMethod("markItemDecorInsetsDirty").apply { isAccessible = true }
        } catch (_: Throwable) {
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // checkForGaps returns a Boolean; a missing method or a non-Boolean result
                    // ends the callback. When it reports gaps, item decoration insets are marked
                    // dirty so decorations are measured again. A failed lookup in the try above
                    // leaves both methods null, so nothing happens here.
                    val didGap = (checkForGapsMethod?.invoke(recyclerView.layoutManager) as? Boolean) ?: return
                    if (didGap) {
                        markItemDecorInsetsDirtyMethod?.invoke(recyclerView)
                    }
                } catch (_: Throwable) {
                }
            }
        })
    }

    private fun updateSpanCount(list: List<LayoutViewAdapter>) {
        // The column count is read from rightMargin of the first grid model. If there is no grid
        // model or the count is zero or less, the layout manager stays as it is, and a count equal
        // to the config's columnCount is skipped too.
        val columnCount = list.firstOrNull { it.layoutModel.isGrid() }?.layoutModel?.rightMargin ?: 0
        if (columnCount <= 0) return
        if (columnCount == layoutConfig?.columnCount) return
        recyclerView.layoutManager = StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL)
    }

    private fun isEnabled(): Boolean {
        return true
    }

    override fun getItemCount(): Int {
        return adapter?.adapters?.size  ?:0
    }

    override fun getAdapter(position: Int): LayoutViewAdapter? {
        return adapter?.getAdapterForPosition(position)
    }

    override fun setLayoutConfig(config: LayoutConfig) {
        layoutConfig = config
        // The span count is at least 2: a columnCount of 0 or 1 gives 2, and 3 gives 3.
        val span = if (config.columnCount >= 2) config.columnCount else 2
        staggeredLayoutManager = SafeStaggerGridLayoutManager(span, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredLayoutManager
        adapter = LayoutAdapterV2(ArrayList(), config).also {
            recyclerView.adapter = it
        }
        recyclerView.addItemDecoration(DividerItemDecoration(adapter))
        installScrollListener()
    }

    override fun setAdapters(viewAdapters: List<LayoutViewAdapter>) {
        adapter?.addAdapters(viewAdapters)
    }

    override fun addAdapters(viewAdapters: List<LayoutViewAdapter>) {
        adapter?.setAdapters(viewAdapters)
        updateSpanCount(viewAdapters)
    }

    override fun removeAdapter(fromIndex: Int) {
        recyclerView.smoothScrollToPosition(fromIndex)
    }

    override fun replaceAdapters(adapters: List<LayoutViewAdapter>?) {
        adapter?.removeAdapters(adapters)
    }

}
