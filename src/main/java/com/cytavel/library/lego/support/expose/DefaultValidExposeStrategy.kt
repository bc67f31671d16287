/*
 * Judges exposure by the visible share of an item's height, measured against the list's window
 * position, which is cached when reported and otherwise read on each check.
 */
package com.cytavel.library.lego.support.expose

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * An item is exposed when at least [rate] of its height is inside the list's visible part.
 */
open class DefaultValidExposeStrategy @JvmOverloads constructor(
    private val rate: Float = 0.5f,
    override val visibleTop: Int = 0,
    override val visibleBottom: Int = 0
) : ValidExposeStrategy {

    override var windowBounds: IntArray? = null
        protected set

    override fun isCustomExposeEnabled(): Boolean = true

    override fun reportWindowLocation(location: IntArray) {
        // Stores a copy, so later changes to the caller's array do not move the cached bounds.
        windowBounds = location.copyOf()
    }

    override fun checkExposure(view: View, location: IntArray, recyclerView: RecyclerView): Boolean {
        val listLocation = windowBounds ?: IntArray(2).also { recyclerView.getLocationInWindow(it) }
        // Adds list padding to the hidden top and bottom; for example, padding 10 plus visibleTop
        // 40 trims 50 px from the top.
        return ExposeUtil.isValidExpose(view, location, recyclerView, listLocation,
            recyclerView.paddingTop + visibleTop, recyclerView.paddingBottom + visibleBottom, rate)
    }
}
