package com.cytavel.magiccube.v2.data

import org.json.JSONArray

/**
 * The result of a lookup or an expression, read as the type the caller needs. Every reader gives
 * null when the value cannot be read as that type.
 */
class SafeMap(val value: Any?) {

    val valueString: String?
        get() = asString()

    /**
     * Whole numbers lose their fraction, so 3.0 gives "3".
     */
    fun asString(): String? {
        return when (value) {
            null -> null
            is Double -> if (value % 1.0 == 0.0 && !value.isInfinite()) value.toLong().toString() else value.toString()
            is Float -> if (value % 1f == 0f && !value.isInfinite()) value.toLong().toString() else value.toString()
            else -> value.toString()
        }
    }

    /**
     * Booleans, the texts "true"/"false" (any case), and numbers (non-zero is true).
     */
    fun asBoolean(): Boolean? {
        return when (value) {
            is Boolean -> value
            is Number -> value.toDouble() != 0.0
            is String -> when (value.trim().lowercase()) {
                "true" -> true
                "false" -> false
                else -> null
            }
            else -> null
        }
    }

    fun asLong(): Long? {
        return when (value) {
            is Number -> value.toLong()
            is String -> value.trim().let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
            else -> null
        }
    }

    fun asInt(): Int? = asLong()?.toInt()

    fun asFloat(): Float? {
        return when (value) {
            is Number -> value.toFloat()
            is String -> value.trim().toFloatOrNull()
            else -> null
        }
    }

    fun asList(): List<Any?>? {
        return when (value) {
            is List<*> -> value
            is JSONArray -> (0 until value.length()).map { value.opt(it) }
            is Array<*> -> value.toList()
            else -> null
        }
    }
}
