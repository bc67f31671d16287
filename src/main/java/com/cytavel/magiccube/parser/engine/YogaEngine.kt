package com.cytavel.magiccube.parser.engine

import android.content.Context
import com.facebook.soloader.SoLoader

/**
 * Loads Yoga's native library (through SoLoader) once per process.
 */
object YogaEngine {

    @Volatile
    private var initialized = false

    @Synchronized
    fun init(context: Context) {
        if (initialized) return
        SoLoader.init(context.applicationContext ?: context, false)
        initialized = true
    }
}
