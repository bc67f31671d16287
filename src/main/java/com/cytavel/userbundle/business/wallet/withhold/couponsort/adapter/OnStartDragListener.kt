/*
 * A hook for starting a drag on a given row.
 */
package com.cytavel.userbundle.business.wallet.withhold.couponsort.adapter

import androidx.recyclerview.widget.RecyclerView

/** Starts dragging a row. */
interface OnStartDragListener {
    fun startItemDrag(viewHolder: RecyclerView.ViewHolder)
}
