/*
 * Setting data rebuilds the cells: holderCreator makes one template per creative, and only
 * templates that have a view become children. onMeasure gives every child the same exact width and
 * height from spanCount, the spacings and itemRatio. onLayout places the children row by row and
 * reports each creative index once through onPageSelected until the next rebuild. holderCreator
 * and the round-corner helper must be set before data, because rebuild reads them only at that
 * moment.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.OnCellClickListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.holder.HolderCreator

/**
 * The matrix ad slot: one template per creative, [spanCount] to a row, [horizontalSpacing] and
 * [verticalSpacing] px apart; a cell is as high as its width divided by the item ratio (square by
 * default). Each cell is reported as shown once laid out, and its clicks go to the listener.
 */
class GridLayoutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    interface OnGridLayoutViewListener : OnCellClickListener {
        fun onPageSelected(position: Int)
    }

    var parentContainer: BaseAdView? = null
    var adSourceBean: HBAdSourcesBean? = null
    var holderCreator: HolderCreator? = null
    var onGridLayoutViewListener: OnGridLayoutViewListener? = null
    var horizontalSpacing = 0
    var verticalSpacing = 0
    var spanCount = 2
        set(value) {
            // Values of zero or below become 1, so onMeasure and onLayout never divide or take a
            // modulo by zero.
            field = if (value > 0) value else 1
            requestLayout()
        }
    private var itemRatio = 1f
    private var roundHelper: HBItemRoudHelper? = null
    /**
     * Creative indices already sent to onPageSelected. rebuild clears it, so a new data set is
     * reported afresh.
     */
    private val reported = HashSet<Int>()
    /**
     * Maps child position to creative index. Creatives with no template or no view are skipped, so
     * child 2 may hold creative 3.
     */
    private val cellIndices = ArrayList<Int>()

    var data: List<HBAdCreativeBean>? = null
        set(value) {
            field = value
            rebuild()
        }

    /**
     * Ignored unless both sides are positive. For example, 16 and 9 give a ratio of about 1.78, so
     * a 320 px wide cell is 180 px high.
     */
    fun setItemRatio(width: Int, height: Int) {
        if (width > 0 && height > 0) {
            itemRatio = width.toFloat() / height
            requestLayout()
        }
    }

    fun setItemRoundCorner(itemRoudHelper: HBItemRoudHelper) {
        roundHelper = itemRoudHelper
    }

    private fun rebuild() {
        removeAllViews()
        reported.clear()
        cellIndices.clear()
        // Without a holderCreator the grid stays empty and keeps whatever visibility it had, since
        // this returns before visibility is set.
        val creator = holderCreator ?: return
        data?.forEachIndexed { index, creative ->
            val template = creator.createTemplate(context, index, creative, null, null) ?: return@forEachIndexed
            template.setItemRoundCorner(roundHelper)
            val cell = template.view ?: return@forEachIndexed
            // Passes the creative index, not the child position, so clicks line up with data even
            // when cells were skipped.
            cell.setOnClickListener { onGridLayoutViewListener?.onCellClick(it, index, null) }
            addView(cell)
            cellIndices.add(index)
        }
        // Hidden when no creative produced a view, so an empty slot takes no space.
        visibility = if (childCount > 0) VISIBLE else GONE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // All cells share one width. For example, width 1000, spacing 20 and spanCount 3 give
        // (1000 - 40) / 3 = 320.
        val cellWidth = (width - horizontalSpacing * (spanCount - 1)) / spanCount
        val cellHeight = (cellWidth / itemRatio).toInt()
        for (i in 0 until childCount) {
            getChildAt(i).measure(
                MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY)
            )
        }
        // Rounds up: 5 cells in 2 columns make 3 rows, and no children measure to height 0.
        val rows = (childCount + spanCount - 1) / spanCount
        setMeasuredDimension(width, if (rows == 0) 0 else rows * cellHeight + (rows - 1) * verticalSpacing)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child: View = getChildAt(i)
            // Column is i % spanCount and row is i / spanCount. For example, child 3 with
            // spanCount 2 sits in column 1, row 1.
            val left = (i % spanCount) * (child.measuredWidth + horizontalSpacing)
            val top = (i / spanCount) * (child.measuredHeight + verticalSpacing)
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            val index = cellIndices.getOrElse(i) { i }
            // Every layout pass reaches here, but the set lets each creative through only once.
            if (reported.add(index)) onGridLayoutViewListener?.onPageSelected(index)
        }
    }
}
