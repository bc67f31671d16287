package com.cytavel.ads.base.view.slidead

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** The horizontal strip's layout manager: a LinearLayoutManager that does not scroll a strip nested in a vertical list vertically. */
class HBLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun canScrollVertically(): Boolean = false
}

/** The empty item shown for a creative whose template this SDK cannot show. */
class UnKnownViewHolder(context: Context) : RecyclerView.ViewHolder(View(context).apply {
    layoutParams = RecyclerView.LayoutParams(0, 0)
})
