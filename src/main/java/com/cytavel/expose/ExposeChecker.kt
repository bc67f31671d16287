package com.cytavel.expose

import android.graphics.Rect
import android.view.View

/**
 * Decides whether a layout counts as seen; it counts at most once between two resets. It must be
 * shown, and either not covered (isExposed) or inside the visible area (isVisibleExposed, for
 * layouts whose visibility a scrolling container reports). exposeValue is the visible share of its
 * area at that moment.
 */
class ExposeChecker {

    private var exposed = false
    private var value = 0f

    fun reset() {
        exposed = false
        value = 0f
    }

    fun isExposed(view: View): Boolean = check(view) { !view.isCover() }

    fun isVisibleExposed(view: View): Boolean = check(view) { view.visibleRect() }

    fun exposeValue(): Float = value

    private fun check(view: View, seen: () -> Boolean): Boolean {
        if (exposed || !view.isShown || !seen()) {
            return false
        }
        val rect = Rect()
        view.getLocalVisibleRect(rect)
        val area = view.width * view.height
        value = if (area > 0) rect.width() * rect.height() / area.toFloat() else 0f
        exposed = true
        return true
    }
}
