/*
 * A plain, open ViewHolder that adds nothing to RecyclerView's own holder.
 */
package com.cytavel.library.lego.helper

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
