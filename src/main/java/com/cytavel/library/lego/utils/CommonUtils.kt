/*
 * Extension functions that return the first and last visible adapter positions for linear (grid
 * included, as a subclass) and staggered-grid layout managers, and 0 for any other manager.
 */
package com.cytavel.library.lego.utils

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

internal fun RecyclerView.getFirstVisiblePosition(): Int {
    return when (val manager = layoutManager) {
        is LinearLayoutManager -> {
            // Returns RecyclerView.NO_POSITION (-1) when nothing is visible, which callers check
            // with < 0.
            manager.findFirstVisibleItemPosition()
        }
        is StaggeredGridLayoutManager -> {
            // Staggered layouts report one position per span; only the first span's value is used,
            // and an empty array gives 0.
            manager.findFirstVisibleItemPositions(null).let {
                if (it.isEmpty()) 0 else it[0]
            }
        }
        else -> {
            0
        }
    }
}

internal fun RecyclerView.getLastVisiblePosition(): Int {
    return when (val manager = layoutManager) {
        is LinearLayoutManager -> {
            manager.findLastVisibleItemPosition()
        }
        is StaggeredGridLayoutManager -> {
            manager.findLastVisibleItemPositions(null).let {
                if (it.isEmpty()) 0 else it[0]
            }
        }
        else -> {
            0
        }
    }
}
