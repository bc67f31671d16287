/*
 * Adds space before the first item and after the last item of a RecyclerView that uses a
 * LinearLayoutManager, and reads its orientation so the two padding values land on the leading and
 * trailing edges along the scroll axis.
 */
package com.cytavel.eco_middle_business.widget

import android.graphics.Rect
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class EcoTopAndBottomPaddingDecoration(private val topPadding: Int, private val bottomPadding: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, itemPosition: Int, parent: RecyclerView) {
        val layoutManager = parent.layoutManager
        if (layoutManager !is LinearLayoutManager) {
            return
        }

        when (layoutManager.orientation) {
            LinearLayoutManager.HORIZONTAL -> {
                when (itemPosition) {
                    0 -> outRect.set(topPadding, 0, 0, 0)
                    // In a horizontal list topPadding becomes the left offset and bottomPadding
                    // the right one; with a single item only the position-0 branch matches, so
                    // that item gets no trailing space.
                    layoutManager.itemCount - 1 -> outRect.set(0, 0, bottomPadding, 0)
                }
            }
            LinearLayoutManager.VERTICAL -> {
                when (itemPosition) {
                    0 -> outRect.set(0, topPadding, 0, 0)
                    layoutManager.itemCount - 1 -> outRect.set(0, 0, 0, bottomPadding)
                }
            }
        }
    }
}
