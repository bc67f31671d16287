package com.cytavel.library.lego.service.cache

import android.view.View
import android.view.ViewGroup

/**
 * One view to inflate ahead for a layout key.
 */
class PreloadViewItem(val layoutKey: String, val layoutId: Int, val parent: ViewGroup?) {
    @Volatile
    var view: View? = null

    @Volatile
    var isInflating = false

    val isInflated: Boolean
        get() = view != null
}
