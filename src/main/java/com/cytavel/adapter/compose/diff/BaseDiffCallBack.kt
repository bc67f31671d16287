/*
 * Compares two possibly null lists for DiffUtil. Items match by diffKey when both implement
 * IDifference, and by equality otherwise; contents always match by equality.
 */
package com.cytavel.adapter.compose.diff

import android.text.TextUtils
import androidx.recyclerview.widget.DiffUtil

class BaseDiffCallBack(oldData: List<*>?, newData: List<*>?) : DiffUtil.Callback() {

    private val oldList: List<*>? = oldData

    private val newList: List<*>? = newData

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList?.get(oldItemPosition)
        val newItem = newList?.get(newItemPosition)
        // A null element on either side is never the same item, even when both elements are null.
        if (oldItem == null || newItem == null) return false
        return if (oldItem is IDifference && newItem is IDifference) {
            TextUtils.equals(oldItem.diffKey(), newItem.diffKey())
        } else oldItem == newItem
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldData = oldList?.get(oldItemPosition)
        val newData = newList?.get(newItemPosition)
        return oldData == newData
    }

    override fun getOldListSize(): Int {
        // A null list counts as empty, so DiffUtil compares no positions in it.
        return oldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }
}
