/*
 * Puts header views ahead of a subclass's rows by offsetting positions by the header count. Each
 * header gets its own view type, HEADER_TYPE_BASE plus its index. Header holders wrap the stored
 * view itself and are never bound, so only row positions reach the subclass.
 */
package com.cytavel.adapter.compose.widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter with optional header views above its rows. Subclasses give the rows through the
 * getList... / on...ListViewHolder members with list positions (headers not counted).
 */
abstract class HeaderBaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val headers = ArrayList<View>()

    fun addHeaderView(view: View) {
        // Notifies a full change, because every row's position shifts by one.
        headers.add(view)
        notifyDataSetChanged()
    }

    fun getHeaderCount(): Int = headers.size

    fun clearHeaders() = headers.clear().also { notifyDataSetChanged() }

    abstract fun getListItemCount(): Int
    abstract fun getListViewType(position: Int): Int
    abstract fun onCreateListViewHolder(parent: ViewGroup, viewType: Int): VH
    abstract fun onBindListViewHolder(holder: VH, position: Int)

    override fun getItemCount(): Int = headers.size + getListItemCount()

    override fun getItemViewType(position: Int): Int =
        if (position < headers.size) HEADER_TYPE_BASE + position else getListViewType(position - headers.size)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Decodes a header type back to its index: with two headers, type 100001 is the second
        // header. Row view types must stay below 100000, or a row could be taken for a header.
        if (viewType >= HEADER_TYPE_BASE && viewType - HEADER_TYPE_BASE < headers.size) {
            val view = headers[viewType - HEADER_TYPE_BASE]
            (view.parent as? ViewGroup)?.removeView(view)
            return object : RecyclerView.ViewHolder(view) {}
        }
        return onCreateListViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows get positions without headers: with two headers, adapter position 5 binds row 3.
        if (position >= headers.size) onBindListViewHolder(holder as VH, position - headers.size)
    }

    companion object {
        private const val HEADER_TYPE_BASE = 100000
    }
}
