package com.cytavel.library.lego.core

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Takes over view types, holders and binding of some items of a binder; null/false leaves them to it.
 */
abstract class AbstractLayoutInterceptor {
    open fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? = null

    open fun getViewType(position: Int): Int? = null

    open fun interceptBind(holder: RecyclerView.ViewHolder, position: Int): Boolean = false
}
