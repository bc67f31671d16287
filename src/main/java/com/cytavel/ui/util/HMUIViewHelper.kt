package com.cytavel.ui.util

import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View

object HMUIViewHelper {

    /**
     * Lets touches up to [expandDp] dp around the view count as its own, by a touch delegate on
     * its parent (set once the view is laid out).
     */
    @JvmStatic
    fun hmuiAddTouchExpandBoundary(view: View, expandDp: Int) {
        view.post {
            val parent = view.parent as? View ?: return@post
            val expand = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, expandDp.toFloat(), view.resources.displayMetrics
            ).toInt()
            val bounds = Rect()
            view.getHitRect(bounds)
            bounds.inset(-expand, -expand)
            parent.touchDelegate = TouchDelegate(bounds, view)
        }
    }
}
