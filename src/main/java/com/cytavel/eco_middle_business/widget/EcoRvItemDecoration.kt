/*
 * Reserves a bottom gap for each row in getItemOffsets and paints it in onDraw, and both ask
 * hasDivider, so paint never lands on a row that was left without a gap.
 */
package com.cytavel.eco_middle_business.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider of [dividerHeight] px in [dividerColor] below each row of a vertical list
 * (colour 0 leaves only the gap). With skipLast the last row gets none.
 */
class EcoRvItemDecoration(private val dividerColor: Int, private val dividerHeight: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * Offsets already given keep their size until the list lays out again.
     */
    private var skipLast = false
    private val paint = Paint().apply { color = dividerColor }

    fun setSkipLast(skip: Boolean) {
        skipLast = skip
    }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // Rows with NO_POSITION get no divider; with 3 items and skipLast, rows 0 and 1 get one
        // and row 2 does not.
        return position != RecyclerView.NO_POSITION && !(skipLast && position == count - 1)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(view, parent)) dividerHeight else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (dividerColor == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(child, parent)) continue
            // The bar fills the reserved gap, running between the list's side paddings.
            val top = child.bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + dividerHeight, paint)
        }
    }
}
