package com.cytavel.library.lego.support.expose

import android.view.View

object ExposeUtil {
    /**
     * True when the part of itemView inside the list's visible height (less startOffset at the top
     * and endOffset at the bottom) is at least rate of its height. A view of no height is never exposed.
     */
    @JvmStatic
    fun isValidExpose(
        itemView: View,
        itemLocInWindow: IntArray,
        recyclerView: View,
        rvLocInWindow: IntArray,
        startOffset: Int,
        endOffset: Int,
        rate: Float
    ): Boolean {
        val height = itemView.height
        if (height <= 0 || !itemView.isShown) return false
        val visibleStart = rvLocInWindow[1] + startOffset
        val visibleEnd = rvLocInWindow[1] + recyclerView.height - endOffset
        val itemStart = itemLocInWindow[1]
        val shown = minOf(itemStart + height, visibleEnd) - maxOf(itemStart, visibleStart)
        return shown > 0 && shown >= height * rate
    }
}
