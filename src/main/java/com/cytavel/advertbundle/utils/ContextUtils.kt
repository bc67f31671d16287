package com.cytavel.advertbundle.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object ContextUtils {
    /** False for no context, or for an activity (or a wrapper of one) that is finishing or destroyed. */
    @JvmStatic
    fun isContextValid(context: Context?): Boolean {
        var current = context ?: return false
        while (current !is Activity && current is ContextWrapper && current.baseContext != null) {
            current = current.baseContext
        }
        return current !is Activity || !(current.isFinishing || current.isDestroyed)
    }
}
