package com.cytavel.magiccube.v2.configs

import android.os.Handler
import android.os.Looper
import com.cytavel.magiccube.v2.data.SafeMap

object Constants {

    private val emptySafeMap = SafeMap(null)

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The shared result of a lookup that found nothing.
     */
    fun emptySafeMap(): SafeMap = emptySafeMap

    /**
     * A handler on the main thread.
     */
    fun getApplicationHandler(): Handler = mainHandler
}
