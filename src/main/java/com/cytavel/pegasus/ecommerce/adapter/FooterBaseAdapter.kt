/*
 * Puts the subclass's content items first and footer views after them. Footers live in a
 * SparseArray keyed by view type from 10000 up, so a footer position's view type is its key, and
 * onCreateViewHolder maps any type at or above the base back to the stored view. Subclasses supply
 * content count, type, holder creation and binding, and footer holders are never bound. Add and
 * remove come in notifying and quiet forms.
 */
package com.cytavel.pegasus.ecommerce.adapter

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class FooterBaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * SparseArray keeps keys sorted, and keys only grow, so index order matches the footers' order
     * after the content.
     */
    private val footerViews = SparseArray<View>()

    /**
     * Example: keys 10000 and 10001 give 10002 next, and an empty array gives 10000.
     */
    private fun nextFooterKey(): Int =
        if (footerViews.size() == 0) FOOTER_VIEW_TYPE_BASE else footerViews.keyAt(footerViews.size() - 1) + 1

    /**
     * Content types must stay below FOOTER_VIEW_TYPE_BASE, or onCreateViewHolder treats them as
     * footers.
     */
    open fun getContentViewType(@Suppress("UNUSED_PARAMETER") position: Int) = 1

    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): VH

    fun addFooterView(view: View) {
        // The same view instance is added only once; itemCount read before the put is the new
        // footer's position.
        if (footerViews.indexOfValue(view) < 0) {
            val itemPosition = itemCount
            // The key is one above the highest key in use, starting at 10000, so keys stay unique.
            // getItemViewType reads footer types by footer index.
            footerViews.put(nextFooterKey(), view)
            notifyItemInserted(itemPosition)
        }
    }

    fun hasFooterView(view: View) = footerViews.indexOfValue(view) >= 0

    abstract fun onBindContentViewHolder(holder: VH, position: Int)

    /**
     * Adds without notifying, so the caller must refresh the list for the footer to appear.
     */
    fun addFooterViewQuietly(view: View) {
        if (footerViews.indexOfValue(view) < 0) {
            val itemPosition = itemCount
            footerViews.put(nextFooterKey(), view)
        }
    }

    fun removeFooterView(view: View) {
        val index = footerViews.indexOfValue(view)
        if (index < 0) return
        val type = footerViews.keyAt(index)
        if (index < 0 || type < FOOTER_VIEW_TYPE_BASE) return
        // Example: 5 content items and footer index 1 give position 5 + 1 = 6.
        val position = getContentItemCount() + index
        footerViews.remove(type)
        notifyItemRemoved(position)
    }

    abstract fun getContentItemCount(): Int

    /**
     * Removes without notifying, so the caller must refresh the list for the change to show.
     */
    fun removeFooterViewQuietly(view: View) {
        val index = footerViews.indexOfValue(view)
        if (index < 0) return
        val type = footerViews.keyAt(index)
        if (index < 0 || type < FOOTER_VIEW_TYPE_BASE) return
        val position = getContentItemCount() + type - FOOTER_VIEW_TYPE_BASE
        footerViews.remove(type)
    }

    fun getFooterViewCount(): Int {
        return footerViews.size()
    }

    /**
     * Drops all footers and redraws every item.
     */
    fun clearFooterViews() {
        footerViews.clear()
        notifyDataSetChanged()
    }

    private class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int {
        return footerViews.size() + getContentItemCount()
    }

    companion object {
        const val FOOTER_VIEW_TYPE_BASE = 10000
    }

    override fun getItemViewType(position: Int): Int {
        val count = getContentItemCount()
        return if (position in 0 until count) {
            getContentViewType(position)
        } else {
            // Example: with 5 content items, position 6 gives the key of footer index 6 - 5 = 1.
            footerViews.keyAt(position - count)
        }
    }

    @Suppress("UNCHECKED_CAST")
    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders keep their view as given, so nothing is bound to them.
        if (holder is FooterViewHolder) return
        onBindContentViewHolder(holder as VH, position)
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType >= FOOTER_VIEW_TYPE_BASE) {
            // The stored view becomes the holder's itemView, so one footer view sits in one
            // holder.
            val view = footerViews[viewType]
            FooterViewHolder(view)
        } else {
            onCreateContentViewHolder(parent, viewType)
        }
    }

}
