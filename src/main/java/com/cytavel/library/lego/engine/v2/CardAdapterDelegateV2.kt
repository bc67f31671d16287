/*
 * Joins one card, a LayoutViewAdapter, into the combined LayoutAdapterV2 list. Adapter-style calls
 * (view type, holder creation, binding, attach, detach, recycle and item count) go straight down
 * to viewAdapter. ICardAdapter notify calls go up to layoutAdapter, which turns card-local
 * positions into list positions. layoutAdapter stays null until LayoutAdapterV2.appendAdapters
 * wires this delegate, and until then every notify call is dropped.
 */
package com.cytavel.library.lego.engine.v2

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.core.LayoutViewAdapter
import com.cytavel.library.lego.engine.core.ICardAdapter

class CardAdapterDelegateV2(var viewAdapter: LayoutViewAdapter) :
    ICardAdapter {
    /**
     * Assigned by LayoutAdapterV2.appendAdapters. While it is null, the safe calls below make each
     * notify method do nothing.
     */
    var layoutAdapter: LayoutAdapterV2? = null

    /**
     * Full-width params whose horizontal margins come from the card's layoutModel. A null gridSpan
     * or gridSpanBase gives a margin of 0.
     */
    private fun createLayoutParams(viewHeight: Int): StaggeredGridLayoutManager.LayoutParams {
        return StaggeredGridLayoutManager.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            viewHeight
        ).apply {
            // gridSpan goes left and gridSpanBase goes right, the same pairing
            // DividerItemDecoration uses for single-column grids.
            leftMargin = viewAdapter.layoutModel.gridSpan ?: 0
            rightMargin = viewAdapter.layoutModel.gridSpanBase ?: 0
        }
    }

    fun getItemViewType(position: Int): Int {
        return viewAdapter.getItemViewType(position)
    }

    fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        return viewAdapter.onCreateViewHolder(parent, viewType)
    }

    fun onViewAttached(holder: RecyclerView.ViewHolder) {
        viewAdapter.onViewAttachedToWindow(holder)
    }

    fun bindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        viewAdapter.onBindViewHolder(holder, position)
    }

    /**
     * Chooses span behaviour by layout type. STAGGER and GRID items take one column. HEADER_GRID
     * items span the full width only when gridColumns is 0, so gridColumns 2 gives one column and
     * 0 gives full width. Every other type spans the full width with the margins from
     * createLayoutParams. The first two branches set no margins.
     */
    override fun applyItemLayoutParams(itemView: View, viewHeight: Int, gridColumns: Int) {
        when (viewAdapter.layoutModel.type) {
            LayoutType.STAGGER, LayoutType.GRID -> {
                itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    viewHeight
                ).apply {
                    isFullSpan = false
                }
            }
            LayoutType.HEADER_GRID -> {
                itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    viewHeight
                ).apply {
                    isFullSpan = gridColumns == 0
                }
            }
            else -> {
                val layoutParams = createLayoutParams(viewHeight)
                layoutParams.isFullSpan = true
                itemView.layoutParams = layoutParams
            }
        }
    }

    /**
     * Asks the parent to refresh the whole combined list, not just this card's items.
     */
    override fun notifyDataSetChanged() {
        layoutAdapter?.notifyAdapterChanged(viewAdapter)
    }

    /**
     * position is local to this card; layoutAdapter adds the card's starting offset before
     * notifying RecyclerView.
     */
    override fun notifyItemChanged(position: Int) {
        layoutAdapter?.notifyAdapterItemChanged(viewAdapter, position)
    }

    override fun notifyItemInserted(position: Int) {
        layoutAdapter?.notifyAdapterItemInserted(viewAdapter, position)
    }

    override fun notifyItemRangeChanged(positionStart: Int, itemCount: Int) {
        layoutAdapter?.notifyAdapterRangeChanged(viewAdapter, positionStart, itemCount)
    }

    override fun notifyItemRangeInserted(positionStart: Int, itemCount: Int) {
        layoutAdapter?.notifyAdapterRangeInserted(viewAdapter, positionStart, itemCount)
    }

    override fun notifyItemRangeRemoved(positionStart: Int, itemCount: Int) {
        layoutAdapter?.notifyAdapterRangeRemoved(viewAdapter, positionStart, itemCount)
    }

    override fun notifyItemRemoved(position: Int) {
        layoutAdapter?.notifyAdapterItemRemoved(viewAdapter, position)
    }

    /**
     * Has no effect: the flag is passed to neither viewAdapter nor layoutAdapter.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
    }

    fun onViewDetached(holder: RecyclerView.ViewHolder) {
        viewAdapter.onViewDetachedFromWindow(holder)
    }

    fun getItemCount(): Int {
        return viewAdapter.getItemCount()
    }

    fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        viewAdapter.onViewRecycled(holder)
    }
}
