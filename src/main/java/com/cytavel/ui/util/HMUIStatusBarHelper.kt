package com.cytavel.ui.util

import android.content.Context

/** Status bar measures. */
object HMUIStatusBarHelper {
    /** The system's status bar height in pixels (0 when the system names none). */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
