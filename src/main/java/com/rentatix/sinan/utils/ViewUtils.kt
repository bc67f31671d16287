package com.rentatix.sinan.utils

import android.content.Context
import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

object ViewUtils {
    /** Focuses the view and opens the keyboard for it. */
    fun showSoftInput(view: View, flags: Int) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(view, flags)
    }

    /** A list inside a survey: no change animation and no own scrolling. */
    fun setupRecyclerView(recyclerView: RecyclerView) {
        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.isNestedScrollingEnabled = false
    }

    /** Widens the view's touch area by dp on every side, through its parent. */
    fun expandTouchArea(view: View, dp: Int) {
        val parent = view.parent as? View ?: return
        parent.post {
            val extra = (dp * view.resources.displayMetrics.density).toInt()
            val rect = Rect()
            view.getHitRect(rect)
            rect.inset(-extra, -extra)
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }
}
