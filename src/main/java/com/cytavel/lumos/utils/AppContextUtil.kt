package com.cytavel.lumos.utils

import android.content.Context
import com.cytavel.startup.TaskDispatcher

object AppContextUtil {
    /** The application the app's start set up, or null before it. */
    fun getContext(): Context? = TaskDispatcher.getApplication()
}
