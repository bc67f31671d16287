/*
 * Builds a card's RecyclerView adapters and chooses how to notify them when data changes. The
 * adapters are an optional header patch adapter, the card's own CardViewAdapter, then one per sub
 * binder. lastItemCount holds the row count last reported, so changes can be sent as range
 * inserts, changes or removals instead of full redraws; onCreate seeds it and onDetachPage sets it
 * to -1. layoutConfig.styleIndex picks the strategy: 1 uses ranged notifies, 2 updates rows in
 * place after a refresh with an unchanged count, and other values redraw every adapter.
 * showInvoked records whether show ran since the last create or refresh.
 */
package com.cytavel.library.lego

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.core.AbstractLayoutBinder
import com.cytavel.library.lego.core.BaseLayoutBinder
import com.cytavel.library.lego.core.CardViewAdapter
import com.cytavel.library.lego.core.ILayoutBinder
import com.cytavel.library.lego.core.ILoadMore
import com.cytavel.library.lego.core.LayoutBinderExtra
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.engine.LayoutConfig
import com.cytavel.library.lego.engine.support.IModulePerformance
import com.cytavel.library.lego.helper.PatchItemAdapter
import com.cytavel.library.lego.support.expose.ExposeUtil

abstract class SimpleCard : Card(), ILayoutBinder {

    /**
     * Set through setHeader before createAdapters. When present, its adapter takes index 0 and
     * shifts the card's own adapter to index 1.
     */
    protected var headerBinder: AbstractLayoutBinder? = null

    /**
     * Kept so the header can be refreshed and told the card's current row count.
     */
    private var headerAdapter: PatchItemAdapter? = null

    /**
     * The card's own adapter; all ranged notifications and single-row changes go here.
     */
    open var viewAdapter: LayoutViewAdapter? = null

    open var cardAdapters: List<LayoutViewAdapter> = arrayListOf()

    /**
     * -1 after detach marks the reported count as unknown.
     */
    private var lastItemCount = 0

    private var showInvoked = false

    /** Binders whose rows follow the card's own, each in its own layout and adapter. */
    private val subBinders = mutableListOf<BaseLayoutBinder>()

    /**
     * Row count captured in refresh and compared in refreshPoorNotifyShow.
     */
    private var lastCountWhenRefresh = 0

    override fun getPerf(): IModulePerformance? = performance

    /**
     * On later pages, growth from 20 to 30 rows becomes notifyRangeInserted(20, 10); a shrink, an
     * equal count or the unknown -1 falls back to a full change.
     */
    private fun notifyLoadMoreCard(adapter: LayoutViewAdapter, firstPage: Boolean, cur: Int) {
        // 首页加载,需要全局刷新
        if (firstPage) {
            // A first page resets the baseline and redraws everything.
            notifyAllFirstPage(adapter, cur)
        } else {
            if (lastItemCount >= 0 && cur > lastItemCount) {
                adapter.notifyRangeInserted(lastItemCount, cur - lastItemCount)
            } else {
                adapter.notifyDataChanged()
            }
            lastItemCount = cur
        }
    }

    private fun notifyAllFirstPage(adapter: LayoutViewAdapter, cur: Int) {
        lastItemCount = cur
        adapter.notifyDataChanged()
    }

    /**
     * For cards without paging: going from 0 (or unknown -1) to 5 rows inserts rows 0 to 4, and an
     * unchanged 5 reports those five as changed. Any other nonzero count redraws all rows, and
     * dropping to 0 removes the old rows.
     */
    private fun notifyNoLoadMoreCard(adapter: LayoutViewAdapter, cur: Int) {
        if (cur > 0) {
            if (lastItemCount <= 0) {
                adapter.notifyRangeInserted(0, cur)
            } else if (cur == lastItemCount) {
                adapter.notifyRangeChanged(0, cur)
                // The baseline already equals cur, so there is nothing to record.
                return
            } else {
                adapter.notifyDataChanged()
            }
            lastItemCount = cur
        } else if (cur <= 0) {
            if (lastItemCount > 0) {
                adapter.notifyRangeRemoved(0, lastItemCount)
                lastItemCount = 0
            }
        }
    }

    private fun poorNotifyFirstPageV2(adapter: LayoutViewAdapter, cur: Int) {
        if (lastItemCount > 0) {
            adapter.notifyRangeChanged(0, cur)
        } else {
            adapter.notifyRangeInserted(0, cur)
        }
        lastItemCount = cur
    }

    private fun poorNotifyFirstPage(adapter: LayoutViewAdapter, cur: Int) {
        if (lastItemCount > 0) {
            adapter.notifyRangeRemoved(0, lastItemCount)
        }
        lastItemCount = cur
        adapter.notifyRangeInserted(0, cur)
    }


    /**
     * No-op without a header.
     */
    fun updateHeader() {
        headerAdapter?.refreshPatch()
    }

    /**
     * True only when show has not run since the last create or refresh, styleIndex is 0, 1 or 2,
     * and the row count differs from lastItemCount. A missing or other styleIndex gives false.
     */
    private fun isCountChangeNotShow(cur: Int): Boolean {
        if (showInvoked) {
            return false
        }
        return when (layoutConfig?.styleIndex) {
            1 -> {
                cur != lastItemCount
            }
            0 -> {
                cur != lastItemCount
            }
            2 -> {
                cur != lastItemCount
            }
            else -> {
                false
            }
        }
    }

    /**
     * 刷新完成
     */
    override fun afterDataRefresh() {
        super.afterDataRefresh()
        // A refresh that changed the row count before show ran triggers show here, but only for
        // the staggered RecyclerView engine or styled layouts.
        if (isCountChangeNotShow(itemCount)) {
            val engine = layoutConfig?.layoutEngine
            if (LayoutConfig.LayoutEngine.STAGGER_RV == engine || layoutConfig?.isStyled == true) {
                show()
            }
        }
    }

    /**
     * Adapter indexes run header, card, then sub binders at patchIndex + 1 + index. For example, a
     * header and two sub binders give 0, 1, 2, 3, and without the header the card starts at 0.
     */
    override fun createAdapters(layoutConfig: LayoutConfig?) {
        val layoutModel = layout()
        layoutModel.applyConfig(layoutModel, layoutConfig)
        // Read after applyConfig, so layoutType reflects the configured model.
        layoutTypeValue = layoutModel.type
        val cardAdapter: LayoutViewAdapter
        var patchIndex = 0
        val adapters = mutableListOf<LayoutViewAdapter>()
        if (headerBinder != null) {
            patchIndex = 1
            headerBinder?.layoutConfig = layoutConfig
            // The header's model copies only the grid span settings, so it shares the card's span
            // grid.
            val patchAdapter = PatchItemAdapter(headerBinder!!, id, 0,
                layoutConfig?.styleIndex == 1,
                layoutConfig?.layoutEngine,
                LayoutModel().also {
                    it.gridSpan = layoutModel.gridSpan
                    it.gridSpanBase = layoutModel.gridSpanBase
                },
                key)
            headerBinder?.adapter = patchAdapter
            headerAdapter = patchAdapter
            adapters.add(patchAdapter)
        }

        cardAdapter = CardViewAdapter(this, id, patchIndex, layoutModel, layoutConfig?.layoutEngine, key)
        viewAdapter = cardAdapter
        adapters.add(cardAdapter)
        subBinders.forEachIndexed { index, binder ->
            val subModel = binder.layout()
            subModel.applyConfig(subModel, layoutConfig)
            binder.layoutConfig = layoutConfig
            val subAdapter = CardViewAdapter(binder, id, patchIndex + 1 + index, subModel, layoutConfig?.layoutEngine, key)
            binder.adapter = subAdapter
            adapters.add(subAdapter)
        }

        // Only the first adapter is flagged valid, whether it is the header or the card's own
        // adapter.
        adapters.firstOrNull()?.isValid = true
        cardAdapters = adapters
    }

    /**
     * Builds the adapters on first use. createAdapters always adds the card's own adapter, so
     * after that the stored list is returned.
     */
    override fun getAdapters(): List<LayoutViewAdapter> {
        if (cardAdapters.isEmpty()) {
            createAdapters()
        }
        return cardAdapters
    }

    override fun setAttachedState(isAttached: Boolean) {
        isAttachState = isAttached
    }

    override fun isAttached(): Boolean {
        return isAttachState
    }

    /**
     * Subclasses return a rate to turn on the ExposeUtil check in isValidExpose; null makes that
     * method return null.
     */
    open fun getValidExposeRate(): Float? {
        return null
    }

    override fun isValidExpose(itemView: View,
                               itemLocInWindow: IntArray,
                               recyclerView: View,
                               rvLocInWindow: IntArray,
                               startOffset: Int,
                               endOffset: Int): Boolean? {
        return getValidExposeRate()?.let {
            ExposeUtil.isValidExpose(itemView,
                itemLocInWindow,
                recyclerView,
                rvLocInWindow,
                startOffset,
                endOffset,
                it)
        }
    }

    override fun onValidExpose(position: Int) {

    }

    /**
     * Besides informing the changeListener, redraws that one row in the card's own adapter.
     */
    override fun notifyChange(position: Int) {
        super.notifyChange(position)
        viewAdapter?.notifyItemChanged(position)
    }

    /**
     * styleIndex 1 takes the ranged path as a later page; every other style fully redraws all
     * adapters through notifyV1.
     */
    fun notifyDataChange() {
        if (layoutConfig?.styleIndex == 1) {
            notifyChange(false)
        } else {
            notifyV1()
        }
    }

    private fun notifyChange(firstPage: Boolean) {
        // Skips notifying when there is no context or its Activity is finishing.
        if (context != null && (context !is Activity || !(context as Activity).isFinishing)) {
            val cur = itemCount
            viewAdapter?.let {
                // Paging cards (ILoadMore, such as LoadMoreCard) take the paged path; others take
                // the single-list path.
                if (this !is ILoadMore) {
                    notifyNoLoadMoreCard(it, cur)
                } else {
                    notifyLoadMoreCard(it, firstPage, cur)
                }
            }
            // The header gets the current row count even when viewAdapter is null.
            headerAdapter?.updatePatchState(cur)
        }
    }


    fun addSubBinder(binder: BaseLayoutBinder) {
        // Duplicates are ignored. A binder gets an adapter only if it is added before
        // createAdapters runs.
        if (binder !in subBinders) subBinders.add(binder)
    }

    fun setHeader(headerBinder: AbstractLayoutBinder) {
        this.headerBinder = headerBinder
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
    }

    override fun onBindLayoutView(layoutView: View) {
    }

    override fun onUnBindLayoutView(layoutView: View) {
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
    }

    override fun onCreate() {
        super.onCreate()
        // The baseline is the count at creation, so later notifies report only changes against it.
        lastItemCount = itemCount
        headerAdapter?.setPatchCount(lastItemCount)
        showInvoked = false
    }

    override fun onDetachPage() {
        super.onDetachPage()
        // With -1, the paged path does a full change and the single-list path inserts all rows.
        lastItemCount = -1
    }

    override fun refresh() {
        super.refresh()
        showInvoked = false
        headerBinder?.refresh()
        // Captured in refresh and compared with itemCount once show runs.
        lastCountWhenRefresh = itemCount
    }

    override fun getLayoutExtra(): LayoutBinderExtra? {
        return null
    }

    /**
     * 刷新完成后，更新界面
     */
    override fun show() {
        // Calls refreshComplete through Card, which for LoadMoreCard resets paging before anything
        // is notified.
        super.show()
        showInvoked = true
        if (layoutConfig?.styleIndex == 2) {
            refreshPoorNotifyShow()
        } else if (layoutConfig?.styleIndex == 1) {
            notifyChange(true)
        } else {
            showV1()
        }
    }

    /**
     * If the count after refresh matches the one captured in refresh, for example 8 and 8, only
     * notifyRangeChanged(0, 8) is sent. Paging cards, a start from zero rows or a different count
     * fall back to showV1.
     */
    private fun refreshPoorNotifyShow() {
        if (context != null && (context !is android.app.Activity || !(context as android.app.Activity).isFinishing)) {
            if (this is ILoadMore) {
                showV1()
            } else if (lastCountWhenRefresh <= 0) {
                showV1()
            } else {
                val cur = itemCount
                if (cur == lastCountWhenRefresh) {
                    viewAdapter?.notifyRangeChanged(0, cur)
                } else {
                    showV1()
                }
            }
        }
    }

    private fun notifyV1() {
        for (adapter in cardAdapters) {
            if (adapter is PatchItemAdapter) {
                // Header patches whose binder notifies by itself are skipped, so they are not
                // redrawn here.
                if (adapter.layoutBinder is AbstractLayoutBinder
                    && adapter.layoutBinder.getNotifyBySelf()) {
                    continue
                }
                adapter.notifyDataChanged()
            } else {
                adapter.notifyDataChanged()
            }
        }
    }

    /**
     * Shown callers reach this only for styleIndex other than 1, so notifyDataChange here always
     * redraws every adapter through notifyV1.
     */
    private fun showV1() {
        if (context != null && (context !is android.app.Activity || !(context as android.app.Activity).isFinishing)) {
            val cur = itemCount
            headerAdapter?.updatePatchState(cur)
            // A card that was empty and still is sends no notification.
            if (cur == 0 && lastItemCount == 0) {
                return
            }
            lastItemCount = cur
            notifyDataChange()
        }
    }
}
