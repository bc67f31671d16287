/*
 * setRecyclerView records which view holds the ad. addScrollListener installs a single scroll
 * listener per RecyclerView, and on each state change it checks whether that recorded view is
 * attached and at least partly visible. removeScrollListener removes both the listener and the
 * recorded view.
 */
package com.cytavel.ads.base.view.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Tells an ad view nested in a RecyclerView when the list's scroll state changes, with whether
 * the ad's container ([setRecyclerView]) is on screen in the list.
 */
object RecyclerViewScrollListenerHelper {

    abstract class OnScrollListener {
        open fun onScrollStateChanged(recyclerView: RecyclerView, isVisibie: Boolean, scrollState: Int) {}
    }

    private val containers = HashMap<RecyclerView, View>()
    private val attached = HashMap<RecyclerView, RecyclerView.OnScrollListener>()

    fun setRecyclerView(recyclerView: RecyclerView, container: View) {
        containers[recyclerView] = container
    }

    fun addScrollListener(recyclerView: RecyclerView?, listener: OnScrollListener) {
        recyclerView ?: return
        // Only one listener is kept per list, so a second call replaces the first and the earlier
        // listener stops hearing events.
        attached.remove(recyclerView)?.let { recyclerView.removeOnScrollListener(it) }
        val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                val container = containers[rv]
                // With no recorded container the ad counts as not visible. getLocalVisibleRect is
                // false when no part of the view is shown.
                val visible = container != null && container.isAttachedToWindow &&
                        container.getLocalVisibleRect(Rect())
                listener.onScrollStateChanged(rv, visible, newState)
            }
        }
        attached[recyclerView] = scrollListener
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun removeScrollListener(recyclerView: RecyclerView?) {
        recyclerView ?: return
        attached.remove(recyclerView)?.let { recyclerView.removeOnScrollListener(it) }
        containers.remove(recyclerView)
    }
}
