/*
 * Sets the spacing around each item in the combined list. The child's list position is mapped
 * through layoutAdapter.findAdapterAtPosition to its card and local index. The card's layoutModel
 * then supplies a bottom divider for full-span items and column gutters for grid items. The
 * divider is applied first and the grid offsets second, so when both run to the end, the grid's
 * bottomMargin replaces the divider.
 */
package com.cytavel.library.lego.engine.v2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cytavel.library.lego.core.LayoutViewAdapter

class DividerItemDecoration(var layoutAdapter: LayoutAdapterV2?) :
    RecyclerView.ItemDecoration() {
    /**
     * Returns -1 for layout managers without spans, which makes setGridOffsets leave the rect
     * alone.
     */
    private fun getSpanCount(view: RecyclerView): Int {
        return when (val layoutManager = view.layoutManager) {
            is GridLayoutManager -> layoutManager.spanCount
            is StaggeredGridLayoutManager -> layoutManager.spanCount
            else -> -1
        }
    }

    private fun setGridOffsets(
        adapter: LayoutViewAdapter,
        view: View,
        parent: RecyclerView,
        rect: Rect
    ) {
        //设置Item是否采用Grid形式
        if (!adapter.layoutModel.gridSpaceEnabled) {
            return
        }
        val spanCount = getSpanCount(parent)
        if (spanCount < 0) {
            return
        }
        // The span index is read only from staggered-grid params. Views with other params, such as
        // those under a GridLayoutManager, get no grid offsets.
        val spanIndex = (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex
            ?: return
        if (spanCount == 1) {
            rect.left = adapter.layoutModel.gridSpan ?: 0
            rect.right = adapter.layoutModel.gridSpanBase ?: 0
        } else {
            // The gap between two columns is paddingTop split between the neighbours with integer
            // division. For example, 16 gives 8 on each side, and 15 gives 7.
            val halfSpace = adapter.layoutModel.paddingTop / 2
            // With spanCount 3: index 0 gets gridSpan on the left and half on the right. Index 1
            // has (1+1)%3 = 2, so it gets half on both sides. Index 2 has 3%3 = 0, so it gets half
            // on the left and gridSpanBase on the right.
            if (spanIndex == 0) {
                rect.left = adapter.layoutModel.gridSpan ?: 0
                rect.right = halfSpace
            } else if ((spanIndex + 1) % spanCount != 0) {
                rect.left = halfSpace
                rect.right = halfSpace
            } else {
                rect.right = adapter.layoutModel.gridSpanBase ?: 0
                rect.left = halfSpace
            }
        }
        rect.bottom = adapter.layoutModel.bottomMargin
    }

    private fun setFullSpanBottomOffset(
        adapter: LayoutViewAdapter,
        view: View,
        adapterPair: Pair<Int, LayoutViewAdapter>,
        rect: Rect
    ) {
        (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.let {
            if (it.isFullSpan && adapter.layoutModel.dividerEnabled) {
                // Every full-span item but the card's last gets a divider whose height is
                // leftMargin. For a card with 3 items, local positions 0 and 1 get it and 2 does
                // not.
                if (adapterPair.first < adapter.getItemCount() - 1) {
                    rect.bottom = adapter.layoutModel.leftMargin
                }
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // The position is negative when the view has no adapter position, for example during
        // removal. In that case only the offsets set by super remain.
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) {
            return
        }
        // The pair holds the card-local index first and the card second.
        val adapterPair = layoutAdapter?.findAdapterAtPosition(position) ?: return
        setFullSpanBottomOffset(adapterPair.second, view, adapterPair, outRect)
        setGridOffsets(adapterPair.second, view, parent, outRect)
    }
}
