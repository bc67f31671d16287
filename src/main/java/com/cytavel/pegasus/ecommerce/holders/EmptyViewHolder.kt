/*
 * A holder whose view has zero width and height, so its row takes up no space.
 */
package com.cytavel.pegasus.ecommerce.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(context: Context) : RecyclerView.ViewHolder(View(context).apply {
    layoutParams = ViewGroup.LayoutParams(0,0)
})
