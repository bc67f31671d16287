package com.cytavel.library.lego.support.expose

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Decides whether an item view on screen counts as exposed.
 */
interface ValidExposeStrategy {
    /** The list's location in the window, as last reported. */
    val windowBounds: IntArray?
    /** Space hidden at the list's top and bottom (bars over it). */
    val visibleTop: Int
    val visibleBottom: Int

    fun isCustomExposeEnabled(): Boolean
    fun reportWindowLocation(location: IntArray)
    fun checkExposure(view: View, location: IntArray, recyclerView: RecyclerView): Boolean
}
