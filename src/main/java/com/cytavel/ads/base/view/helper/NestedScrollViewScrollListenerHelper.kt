/*
 * Scroll views are keys in a shared map to the listeners registered on them. The first
 * registration installs the scroll-change listener, and removing the last listener takes it off
 * again. Each scroll change reposts the same runnable, so it fires only after scrolling has been
 * quiet for IDLE_MS.
 */
package com.cytavel.ads.base.view.helper

import androidx.core.widget.NestedScrollView

/**
 * One scroll-change listener per NestedScrollView that tells every registered ad view when the
 * scrolling has stopped (no further change for [IDLE_MS]).
 */
object NestedScrollViewScrollListenerHelper {

    private const val IDLE_MS = 100L

    interface OnScrollListener {
        fun onScrollFinished(scrollView: NestedScrollView)
    }

    private val listeners = HashMap<NestedScrollView, MutableSet<OnScrollListener>>()

    fun setNestedScrollView(scrollView: NestedScrollView) {
        // A repeat call keeps the existing listener set and does not reinstall the scroll-change
        // listener.
        if (listeners.containsKey(scrollView)) return
        listeners[scrollView] = LinkedHashSet()
        val finished = Runnable {
            // Iterates over a copy, so a listener that removes itself during the callback does not
            // disturb the loop.
            listeners[scrollView]?.toList()?.forEach { it.onScrollFinished(scrollView) }
        }
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
            v.removeCallbacks(finished)
            v.postDelayed(finished, IDLE_MS)
        })
    }

    fun addScrollListener(scrollView: NestedScrollView?, listener: OnScrollListener) {
        scrollView ?: return
        setNestedScrollView(scrollView)
        listeners[scrollView]?.add(listener)
    }

    fun removeScrollListener(scrollView: NestedScrollView?, listener: OnScrollListener) {
        scrollView ?: return
        val set = listeners[scrollView] ?: return
        set.remove(listener)
        if (set.isEmpty()) {
            listeners.remove(scrollView)
            scrollView.setOnScrollChangeListener(null as NestedScrollView.OnScrollChangeListener?)
        }
    }
}
