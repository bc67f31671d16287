package com.cytavel.userbundle.business.vip.refactory.vipcenter.diff

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity

/**
 * Tells [callback] what changed between the rights shown and a new list (same right: same propGuid).
 * The rights are updated in place by the badge reload, so the shown state is kept as copies.
 */
class DiffHelper(private val callback: ListUpdateCallback) {
    private var list: MutableList<PropertyEntity> = mutableListOf()
    private var shown: List<PropertyEntity> = emptyList()

    fun submitList(newList: MutableList<PropertyEntity>) {
        dispatch(newList)
        list = newList
    }

    /** The list's rights changed in place: the changed ones are dispatched. */
    fun refresh() = dispatch(list)

    private fun dispatch(newList: List<PropertyEntity>) {
        val old = shown
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = newList.size
            override fun areItemsTheSame(o: Int, n: Int) = old[o].propGuid == newList[n].propGuid
            override fun areContentsTheSame(o: Int, n: Int) = old[o] == newList[n]
        }).dispatchUpdatesTo(callback)
        shown = newList.map { it.copy() }
    }
}
