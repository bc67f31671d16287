/*
 * Tracks which RecyclerView items are visible enough to count as exposed and reports each one to
 * its LayoutViewAdapter through onValidExpose. A zero-dy onScrolled callback runs
 * exposeInitialRange, which trims the visible positions to the first and last exposable ones and
 * exposes that whole span. On scroll idle, exposeOnScrollEnd exposes only the positions newly
 * entering at either end, compared with the stored exposedFirst and exposedLast. Page pause and
 * resume and the data-source load counters decide when the stored range is cleared and whether
 * exposeRange skips keys it has already exposed.
 */
package com.cytavel.library.lego.support.expose

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.core.CardManager
import com.cytavel.library.lego.core.LayoutAdapter
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.core.LegoRecyclerView
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.library.lego.utils.LegoTrackHelper
import com.cytavel.library.lego.utils.getFirstVisiblePosition
import com.cytavel.library.lego.utils.getLastVisiblePosition
import com.cytavel.library.lego.utils.logWithTag

internal class ExposeScrollListener(
        private val legoRecyclerView: LegoRecyclerView,
        private val delegate: CardManager
) : RecyclerView.OnScrollListener() {

    /**
     * Holds the last nonzero dy seen by onScrolled; canExposeNow requires it to be zero.
     */
    private var scrollDy: Int = 0
    /**
     * Counts NET_DATA_SOURCE loads; if this or fillDataCount goes above one, exposeRange stops
     * checking keys for repeats.
     */
    private var netDataCount: Int = 0
    private var fillDataCount: Int = 0
    private var paused = false

    /**
     * Snapshots of the load counters, compared against the live counters in onScrolled to decide
     * whether to reset the exposed range.
     */
    private var netDataCountAtInit = 0
    private var fillDataCountAtInit = 0

    /**
     * Bounds of the last exposed span in adapter positions; -1 means none, so after a reset any
     * new span counts as changed.
     */
    private var exposedFirst = -1
    private var exposedLast = -1

    /**
     * Null when the adapter is not a LayoutAdapter; every expose path then gets offset -1 and
     * skips the item.
     */
    private val layoutAdapter: LayoutAdapter? = legoRecyclerView.adapter as? LayoutAdapter
    /**
     * Keys of uniqueId plus layout position already exposed while canExposeNow holds; entries are
     * only ever added in this class.
     */
    private val exposedKeys = HashSet<String>()

    /**
     * Scans up from start to end and returns the first position that passes isItemExposable; if
     * none passes, it falls back to start, e.g. start 3, end 5 with nothing exposable returns 3.
     */
    private fun findFirstExposed(start: Int, end: Int, v: RecyclerView): Int {
        var index = start
        while (index <= end) {
            index.also { index++ }.takeIf { isItemExposable(v, it) }?.let { return it }
        }
        return start
    }

    // Returns null when the adapter has no custom answer, so the default check applies
    private fun tryCustomExpose(position: Int, v: View, location: IntArray, parent: RecyclerView): Boolean? {
        val exposeConfig = delegate.layoutConfig.exposeStrategy

        val viewAdapter = legoRecyclerView.findAdapterPosition(position)
        val layoutPosition = layoutAdapter?.findOffsetPosition(position) ?: -1

        val windowBounds = exposeConfig.windowBounds
        // Any missing piece (no offset, no window bounds, no view adapter) gives null rather than
        // false, so the default strategy decides.
        return if (layoutPosition < 0 || windowBounds == null || viewAdapter == null) {
            null
        } else {
            // An exception from the adapter's check is also treated as no answer.
            try {
                viewAdapter.isValidExpose(v, location, parent, windowBounds, exposeConfig.visibleTop, exposeConfig.visibleBottom)
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Exposes one position with no key check; exposeOnScrollEnd uses it for newly entered
     * positions, and positions without a view adapter or offset are skipped silently.
     */
    private fun exposeItem(position: Int) {
        legoRecyclerView.findAdapterPosition(position)?.let {
            val layoutPosition = layoutAdapter?.findOffsetPosition(position) ?: -1
            if (layoutPosition >= 0) {
                exposeAdapterItem(it, layoutPosition)
            }
        }
    }

    private fun exposeRange(start: Int, end: Int) {
        var index = start
        while (index <= end) {
            index.also { index++ }
                    .also {
                        val viewAdapter = legoRecyclerView.findAdapterPosition(it)

                        if (viewAdapter == null) {
                            // The first position with no view adapter ends the whole pass, so
                            // later positions in the span are not exposed this time.
                            return
                        } else {
                            val layoutPosition = layoutAdapter?.findOffsetPosition(it) ?: -1
                            if (layoutPosition >= 0) {
                                // The key is recorded only after onValidExpose succeeds, so a
                                // failed item can be tried again; outside this state every call
                                // exposes again.
                                if (canExposeNow()) {
                                    // each item is exposed only once in this state
                                    val key = "${viewAdapter.uniqueId}_$layoutPosition"
                                    if (!exposedKeys.contains(key)) {
                                        if (exposeAdapterItem(viewAdapter, layoutPosition)) {
                                            exposedKeys.add(key)
                                        }
                                    }
                                } else {
                                    exposeAdapterItem(viewAdapter, layoutPosition)
                                }
                            }
                        }
                    }
        }
    }

    /**
     * Exposes the full trimmed visible span and stores it as the last exposed range; it returns
     * early when either visible end is -1.
     */
    private fun exposeInitialRange(recyclerView: RecyclerView) {
        val start = recyclerView.getFirstVisiblePosition()
        if (start < 0) return
        val end = recyclerView.getLastVisiblePosition()
        if (end < 0) return

        val exposeStart = findFirstExposed(start, end, recyclerView)
        // The downward scan stops at exposeStart, e.g. visible 2..8 with only 4..6 exposable gives
        // 4..6.
        val exposeEnd = findLastExposed(end, exposeStart, recyclerView)
        // Both searches fall back to their starting bound, so this only happens when the last
        // visible position is below the first.
        if (exposeEnd < exposeStart) return

        logWithTag("legoexpose", "首次曝光范围", exposeStart, exposeEnd)
        exposedFirst = exposeStart
        exposedLast = exposeEnd
        exposeRange(exposeStart, exposeEnd)
    }

    /**
     * A position with no attached view is never exposable; the view's window coordinates go to the
     * strategy, and a non-null custom answer overrides it.
     */
    private fun isItemExposable(recyclerView: RecyclerView, position: Int): Boolean {
        val view = findViewAt(recyclerView, position) ?: return false
        val location = IntArray(2)
        view.getLocationInWindow(location)

        val exposeConfig = delegate.layoutConfig.exposeStrategy
        if (exposeConfig.isCustomExposeEnabled()) {
            val custom = tryCustomExpose(position, view, location, recyclerView)
            if (custom != null) return custom
        }

        return exposeConfig.checkExposure(view, location, recyclerView)
    }

    /**
     * Returns false when onValidExpose throws; trackException rethrows the exception when debug is
     * enabled, so it then escapes this method.
     */
    private fun exposeAdapterItem(viewAdapter: LayoutViewAdapter, layoutPosition: Int): Boolean {
        return try {
            viewAdapter.onValidExpose(layoutPosition)
            true
        } catch (e: Exception) {
            LegoTrackHelper.trackException(e)
            false
        }
    }

    /**
     * Mirrors findFirstExposed, scanning down from from to to inclusive and falling back to from.
     */
    private fun findLastExposed(from: Int, to: Int, v: RecyclerView): Int {
        var index = from
        while (to <= index) {
            index.also { index-- }.takeIf { isItemExposable(v, it) }?.let { return it }
        }
        return from
    }

    private fun findViewAt(recyclerView: RecyclerView, position: Int): View? = recyclerView.layoutManager?.findViewByPosition(position)

    /**
     * Runs on scroll idle and exposes only the positions outside the previous span, then stores
     * the new span.
     */
    private fun exposeOnScrollEnd(recyclerView: RecyclerView) {
        val start = recyclerView.getFirstVisiblePosition()
        if (start < 0) {
            return
        }
        val end = recyclerView.getLastVisiblePosition()
        if (end < 0) {
            return
        }

        val exposeStart = findFirstExposed(start, end, recyclerView)
        val exposeEnd = findLastExposed(end, exposeStart, recyclerView)
        if (exposeEnd < exposeStart) {
            return
        }

        logWithTag("legoexpose", "滚动结束, 曝光范围", exposeStart, exposeEnd, "last: ", exposedFirst, exposedLast)
        // The same span means nothing new came into view.
        if (exposeStart == exposedFirst && exposeEnd == exposedLast) {
            return
        }

        // Scrolled up: exposes from exposeStart up to but not including the last exposable
        // position at or below the old first. E.g. old 10..15 and new 7..12, with 10 exposable,
        // exposes 7, 8 and 9.
        if (exposeStart < exposedFirst) {
            val firstRangEnd = findLastExposed(Math.min(exposedFirst, recyclerView.getLastVisiblePosition()), exposeStart, recyclerView)
            var index = exposeStart
            while (index < firstRangEnd) {
                index.also { index++ }
                        .also {
                            exposeItem(it)
                        }
            }
        }

        // Scrolled down: exposes from the first exposable position after the old last through
        // exposeEnd. E.g. old 10..15 and new 13..18, with 16 exposable, exposes 16, 17 and 18.
        if (exposeEnd > exposedLast) {
            val secondRangeStart = findFirstExposed(Math.max(recyclerView.getFirstVisiblePosition(), exposedLast + 1), exposeEnd, recyclerView)
            var index = secondRangeStart
            while (index <= exposeEnd) {
                index.also { index++ }.also { exposeItem(it) }
            }
        }

        exposedFirst = exposeStart
        exposedLast = exposeEnd
    }

    private fun resetExposeRange() {
        exposedFirst = -1
        exposedLast = -1
    }

    /**
     * Passes the list's own window position to the strategy on each zero-dy scroll callback.
     */
    private fun reportWindowLocation() {
        val location = IntArray(2)
        legoRecyclerView.getLocationInWindow(location)
        delegate.layoutConfig.exposeStrategy.reportWindowLocation(location)
    }

    private fun canExposeNow(): Boolean = scrollDy == 0 && isDataCountWithinLimit() && !paused

    /**
     * True while each data source has loaded at most once.
     */
    private fun isDataCountWithinLimit(): Boolean = netDataCount <= 1 && fillDataCount <= 1

    /**
     * After a pause, clears the range and re-exposes the visible span. paused is still true during
     * that pass, so exposeRange skips the key check.
     */
    fun onPageResume() {
        logWithTag("legoexpose", "-onResume, paused", paused)
        if (paused) {
            resetExposeRange()
            exposeInitialRange(legoRecyclerView)
            paused = false
        }
    }

    /**
     * The snapshot fields are set to the new counts straight away.
     */
    fun onDataSourceLoaded(legoDataSource: LegoDataSource) {
        if (LegoDataSource.NET_DATA_SOURCE == legoDataSource) {
            ++netDataCount
        }
        if (LegoDataSource.FILL_DATA_SOURCE == legoDataSource) {
            ++fillDataCount
        }
        netDataCountAtInit = netDataCount
        fillDataCountAtInit = fillDataCount
        logWithTag("legoexpose", ", -init, dataFromNetCount-dataFromFillCount", netDataCountAtInit, fillDataCountAtInit)
    }

    /**
     * Turns off key checking until resume; scroll callbacks still expose items.
     */
    fun onPagePause() {
        paused = true
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            exposeOnScrollEnd(recyclerView)
        }
    }

    /**
     * RecyclerView passes dy 0 when the visible range changes after a layout pass; that refreshes
     * the window location and re-runs the initial exposure, while a nonzero dy is only recorded.
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy == 0) {
            logWithTag("legoexpose", "-onScrolled dy=0")
            reportWindowLocation()
            // Clears the stored range when either counter differs from its snapshot.
            if (netDataCountAtInit != netDataCount || fillDataCountAtInit != fillDataCount) {
                resetExposeRange()
            }
            exposeInitialRange(recyclerView)
        } else {
            scrollDy = dy
        }
    }

}
