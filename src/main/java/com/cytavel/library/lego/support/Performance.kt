/*
 * Records page-level load milestones against a start time taken at construction and reports the
 * first layout as the page becoming visible. Each mark method stamps only its first call. The
 * compose and dispatch marks also notify the optional callback. The constructor registers a
 * global-layout listener on the list view. The first layout pass stamps the visible time, calls
 * onRendered, logs the whole timeline and unregisters the listener, so this happens at most once.
 */
package com.cytavel.library.lego.support

import android.view.ViewTreeObserver
import com.cytavel.library.lego.core.LegoRecyclerView
import com.cytavel.library.lego.engine.LegoCallback
import com.cytavel.library.lego.utils.formatTime
import com.cytavel.library.lego.utils.logLego
import com.cytavel.library.lego.utils.logWithTag

class Performance(private val recyclerView: LegoRecyclerView) :
    ViewTreeObserver.OnGlobalLayoutListener {

    var callback: LegoCallback? = null
    private val startTime = System.currentTimeMillis()
    private var pageVisible = false
    /**
     * Each stamp stays 0 until its mark is called; logTimeline prints whatever has been set by the
     * first layout.
     */
    private var cacheDataTime: Long = 0
    private var netDataTime: Long = 0
    private var composeDataTime: Long = 0
    private var createViewTime: Long = 0
    private var dispatchTime: Long = 0
    private var visibleTime: Long = 0
    private val dataMarks = LinkedHashMap<String, Long>()
    private val viewMarks = LinkedHashMap<String, Long>()

    init {
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    private fun logTimeline() {
        logWithTag("LegoLego", "[LegoStart]", formatTime(startTime))
        logWithTag("LegoLego", "[CacheDataFinish]", formatTime(cacheDataTime))
        logWithTag("LegoLego", "[NetDataFinish]", formatTime(netDataTime))
        logWithTag("LegoLego", "[StartComposeData]", formatTime(composeDataTime), "-获取数据耗时-", composeDataTime - startTime)
        logWithTag("LegoLego", "[StartCreateView]", formatTime(createViewTime), "-组装数据耗时-", createViewTime - composeDataTime)
        logWithTag("LegoLego", "[DataDispatchFinished]", formatTime(dispatchTime), "-数据分发耗时-", dispatchTime - createViewTime)
        // Rendering time runs from createViewTime to the first layout, so it includes the dispatch
        // interval logged on the line above.
        logWithTag("LegoLego", "[PageVisible]", formatTime(visibleTime), "-渲染耗时-", visibleTime - createViewTime)
    }

    fun markCacheDataFinish() {
        if (cacheDataTime > 0) {
            return
        }
        cacheDataTime = System.currentTimeMillis()
    }

    fun markNetDataFinish() {
        if (netDataTime > 0) {
            return
        }
        netDataTime = System.currentTimeMillis()
    }

    fun markComposeDataFinish() {
        if (composeDataTime > 0) {
            return
        }
        composeDataTime = System.currentTimeMillis()
        // The callback is notified only on the first compose mark; callers can check
        // isDataComposed to see whether it already fired.
        callback?.onFinish()
    }

    fun markCreateViewFinish() {
        if (createViewTime > 0) {
            return
        }
        createViewTime = System.currentTimeMillis()
    }

    fun markDispatchFinish() {
        if (dispatchTime > 0) {
            return
        }
        dispatchTime = System.currentTimeMillis()
        // onLoadStart is fired when dispatch finishes, after the views were started.
        callback?.onLoadStart()
    }

    fun isDataComposed(): Boolean = composeDataTime > 0

    override fun onGlobalLayout() {
        try {
            if (!pageVisible) {
                pageVisible = true
                visibleTime = System.currentTimeMillis()
                callback?.onRendered()
                logTimeline()
            }
        } catch (e: Exception) {
            logLego("[pageVisible] -exception-", e.message)
        } finally {
            // Runs in finally, so the listener is removed after the first layout even if the
            // callback or logging throws.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
