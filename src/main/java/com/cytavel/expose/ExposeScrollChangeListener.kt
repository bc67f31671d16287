package com.cytavel.expose

import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * On every scroll or layout of the container, tells each expose layout inside it whether it is now
 * in the visible area.
 */
class ExposeScrollChangeListener(private val container: ViewGroup) :
    ViewTreeObserver.OnScrollChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    override fun onScrollChanged() = dispatch(container)

    override fun onGlobalLayout() = dispatch(container)

    private fun dispatch(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ExposeViewAdapter) {
                child.onVisibleChange(child.isShown && child.visibleRect())
            }
            if (child is ViewGroup) {
                dispatch(child)
            }
        }
    }
}
