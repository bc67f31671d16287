/*
 * Turns JavaScript expression text into a String, Int, Float or Boolean by running it in the
 * shared context. Each result is kept as text in one cache keyed only by the expression, so every
 * typed method converts whatever string any method stored for that same text.
 */
package com.cytavel.magiccube.parser

import android.util.LruCache
import com.cytavel.magiccube.v2.js.JsContext
import com.cytavel.magiccube.v2.js.JsRuntime

/**
 * One shared JavaScript runtime and context, created on first use. Results are cached by expression
 * text across all four evaluate methods, so a repeated expression never runs again while it is
 * still cached.
 */
object JSExcutor {

    private val jsRuntime: JsRuntime by lazy {
        JsRuntime.createRuntime()
    }

    private val context: JsContext by lazy {
        jsRuntime.createContext()
    }

    private val lruCache by lazy {
        // Holds at most 100 results; with the default entry size each entry counts as one, and the
        // least recently used entry is dropped first.
        LruCache<String, String>(100)
    }

    fun evaluateString(jsExpression: String): String {
        return when {
            lruCache.get(jsExpression) != null -> lruCache.get(jsExpression)
            else -> {
                val result = context.executeStringScript(jsExpression, "file.js")
                lruCache.put(jsExpression, result)
                result
            }
        }
    }

    fun evaluateInt(jsExpression: String): Int {
        return when {
            // On a hit the cached text is parsed, e.g. "42" gives 42; text that is not an integer
            // makes toInt throw NumberFormatException.
            lruCache.get(jsExpression) != null -> lruCache.get(jsExpression).toInt()
            else -> {
                val result = context.executeIntegerScript(jsExpression, "file.js")
                lruCache.put(jsExpression, result.toString())
                result
            }
        }
    }

    fun evaluateFloat(jsExpression: String): Float {
        return when {
            lruCache.get(jsExpression) != null -> lruCache.get(jsExpression).toFloat()
            else -> {
                val result = context.executeDoubleScript(jsExpression, "file.js")
                lruCache.put(jsExpression, result.toFloat().toString())
                result.toFloat()
            }
        }
    }

    fun evaluateBoolean(jsExpression: String): Boolean {
        return when {
            // toBoolean yields true only for "true" in any letter case, so any other cached text
            // reads as false.
            lruCache.get(jsExpression) != null -> lruCache.get(jsExpression).toBoolean()
            else -> {
                val result = context.executeBooleanScript(jsExpression, "file.js")
                lruCache.put(jsExpression, result.toString())
                result
            }
        }
    }
}
