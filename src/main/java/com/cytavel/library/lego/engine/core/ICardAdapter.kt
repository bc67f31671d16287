package com.cytavel.library.lego.engine.core

import android.view.View

/**
 * What a LayoutViewAdapter needs from the layout engine it is placed in.
 */
interface ICardAdapter {
    /** Layout params for an item view: its height (or -2) and its position in the card. */
    fun applyItemLayoutParams(itemView: View, height: Int, position: Int)
    fun notifyDataSetChanged()
    fun notifyItemChanged(position: Int)
    fun notifyItemInserted(position: Int)
    fun notifyItemRemoved(position: Int)
    fun notifyItemRangeChanged(positionStart: Int, itemCount: Int)
    fun notifyItemRangeInserted(positionStart: Int, itemCount: Int)
    fun notifyItemRangeRemoved(positionStart: Int, itemCount: Int)
    fun setHasStableIds(hasStableIds: Boolean)
}
