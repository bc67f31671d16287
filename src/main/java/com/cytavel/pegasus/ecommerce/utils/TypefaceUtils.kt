/*
 * Loads fonts named "<name>.ttf" from the app assets and caches each one by name. A blank name or
 * a failed load returns null and is not cached, so it is retried on the next call.
 */
package com.cytavel.pegasus.ecommerce.utils

import android.content.Context
import android.graphics.Typeface

import java.util.concurrent.ConcurrentHashMap

object TypefaceUtils {
    private val typefaceCache = ConcurrentHashMap<String, Typeface>()

    fun loadTypeface(context: Context, name: String?): Typeface? {
        if (name.isNullOrBlank()) return null
        typefaceCache[name]?.let { return it }
        val tf = runCatching { Typeface.createFromAsset(context.assets, "$name.ttf") }.getOrNull()
        if (tf != null) typefaceCache[name] = tf
        return tf
    }
}
