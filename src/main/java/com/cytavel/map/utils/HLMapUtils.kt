package com.cytavel.map.utils

import android.app.Activity
import android.content.Context
import com.google.gson.Gson

/**
 * JSON and page helpers of the map calls.
 */
object HLMapUtils {
    private val gson = Gson()

    /** The JSON of [any]; "" when it cannot be written. */
    @JvmStatic
    fun toJson(any: Any?): String = try {
        gson.toJson(any)
    } catch (e: Exception) {
        ""
    }

    /** The uri the page was opened with, "" for none. */
    @JvmStatic
    fun getScheme(context: Context): String = (context as? Activity)?.intent?.dataString ?: ""

    /** The page that opened this one for a result, "" for none. */
    @JvmStatic
    fun getReferrerPageId(context: Context): String = (context as? Activity)?.callingActivity?.className ?: ""
}

/** The number this text holds, 0.0 when it holds none. */
fun String?.stringToDouble(): Double = this?.trim()?.toDoubleOrNull() ?: 0.0
