package com.cytavel.bundlelibrary.business.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

/**
 * A ListView adapter over a fixed list: a row's holder is made once by [onCreateHolder] (kept as
 * the row view's tag) and filled for each position by [onViewHolderUpdate].
 */
abstract class BaseListAdapter<T, VH : BaseListAdapter.ViewHolder>(private val dataSource: List<T>) : BaseAdapter() {

    open class ViewHolder(val itemView: View)

    protected abstract fun onCreateHolder(i: Int, viewGroup: ViewGroup?): VH

    protected abstract fun onViewHolderUpdate(viewHolder: VH?, i: Int)

    override fun getCount(): Int = dataSource.size

    override fun getItem(position: Int): T = dataSource[position]

    override fun getItemId(position: Int): Long = position.toLong()

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder = convertView?.tag as VH? ?: onCreateHolder(position, parent).also { it.itemView.tag = it }
        onViewHolderUpdate(holder, position)
        return holder.itemView
    }
}
