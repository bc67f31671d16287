/*
 * Extension helpers for exposure tracking: finding a child's index in its parent, hooking one
 * listener to a scroll container's scroll and layout callbacks, testing local visibility, deciding
 * whether a view is clipped or overlapped, and locating the expose layout by id. isCover depends
 * on indexOfViewInParent to pick the siblings that come after the current view at each level of
 * the hierarchy.
 */
package com.cytavel.expose

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.core.widget.NestedScrollView
import com.cytavel.majia.R

/**
 * Linear identity scan; returns parent.childCount when this view is not a direct child, so a loop
 * from index + 1 then checks no siblings.
 */
internal fun View.indexOfViewInParent(parent: ViewGroup): Int {
    var index = 0

    while (index < parent.childCount && parent.getChildAt(index) !== this) {
        index++
    }

    return index
}

internal fun ScrollView.setExposeScrollerListener() {
    // One instance serves both observers, so scroll and layout passes reach the same object; each
    // call adds another listener.
    val scrollChangeListener = ExposeScrollChangeListener(this)
    this.viewTreeObserver.addOnScrollChangedListener(scrollChangeListener)
    this.viewTreeObserver.addOnGlobalLayoutListener(scrollChangeListener)
}

internal fun NestedScrollView.setExposeScrollerListener() {
    val scrollChangeListener = ExposeScrollChangeListener(this)
    this.viewTreeObserver.addOnScrollChangedListener(scrollChangeListener)
    this.viewTreeObserver.addOnGlobalLayoutListener(scrollChangeListener)
}

internal fun View.visibleRect(): Boolean {
    // Only the returned flag is used; the rect is thrown away.
    return this.getLocalVisibleRect(Rect())
}

/**
 *
 * 判断控件是否被其他View遮挡
 */
internal fun View.isCover(): Boolean {

    val rect = Rect()
    // Fills rect with the visible part in the view's own coordinates; false means no part is
    // visible.
    val isLocalVisibleChild = this.getLocalVisibleRect(rect)

    var isHeightVisible = false
    var isWidthVisible = false
    val height = rect.bottom - rect.top
    val width = rect.right - rect.left
    // Example: measuredHeight 200, visible rect top 50 bottom 200 gives height 150, so the view
    // counts as covered even with nothing on top.
    isHeightVisible = height >= this.measuredHeight
    isWidthVisible = width >= this.measuredWidth

    // child not displayed, or its visible part is smaller than its own measured width or height
    if (!isLocalVisibleChild || !isHeightVisible || !isWidthVisible) {
        return true
    }

    // Climbs the ancestors; at each level, later siblings draw over earlier ones, so any later
    // sibling whose global visible rect overlaps counts as covering. Stops when the parent is no
    // longer a ViewGroup.
    var currentView: View = this
    while (true) {
        if (currentView.parent is ViewGroup) {
            val currentParent = currentView.parent as ViewGroup
            if (currentParent.visibility != View.VISIBLE) {
                return true
            }
            val start = currentView.indexOfViewInParent(currentParent)
            for (i in start + 1 until currentParent.childCount) {
                val viewRect = Rect()
                currentView.getGlobalVisibleRect(viewRect)
                val otherView = currentParent.getChildAt(i)
                val otherViewRect = Rect()
                otherView.getGlobalVisibleRect(otherViewRect)
                // Rect.intersects needs a positive overlap, so edges that only touch do not count.
                if (Rect.intersects(viewRect, otherViewRect)) {
                    return true
                }
            }
            currentView = currentParent
        } else {
            break
        }
    }
    return false
}

internal fun View.findExposeView(): ExposeViewAdapter? {
    // findViewById also matches this view itself; a match that does not implement
    // ExposeViewAdapter yields null.
    val v = this.findViewById<ViewGroup>(R.id.expose_layout)
    if (v != null) {
        return if (v is ExposeViewAdapter) {
            v
        } else {
            null
        }
    } else {
        return null
    }
}
