package com.cytavel.magiccube.widget

import android.view.View

/**
 * A container that lays out its children itself and must be told when a child's size changed.
 */
interface IParent {
    fun markDirty(view: View)
}
