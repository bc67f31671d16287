/*
 * Joins several AbstractLayoutInterceptors into one. Each query walks them in the order
 * addInterceptor added them and returns the first non-null holder or view type, or true from the
 * first that takes over binding. With no interceptors added, every query returns null or false, so
 * ItemViewAdapter falls through to its own binder.
 */
package com.cytavel.library.lego.core

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class LayoutBinderExtra : AbstractLayoutInterceptor() {
    /**
     * Order here is priority: an earlier interceptor hides any later one that answers the same
     * query.
     */
    private val interceptors = mutableListOf<AbstractLayoutInterceptor>()

    override fun createViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        interceptors.forEach {
            val holder = it.createViewHolder(parent, viewType)
            if (holder != null) {
                return holder
            }
        }
        return null
    }

    override fun getViewType(position: Int): Int? {
        interceptors.forEach {
            val viewType = it.getViewType(position)
            if (viewType != null) {
                return viewType
            }
        }
        return null
    }

    fun addInterceptor(interceptor: AbstractLayoutInterceptor) {
        interceptors.add(interceptor)
    }

    override fun interceptBind(holder: RecyclerView.ViewHolder, position: Int): Boolean {
        interceptors.forEach {
            if (it.interceptBind(holder, position)) {
                return true
            }
        }
        return false
    }
}
