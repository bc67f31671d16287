package com.cytavel.configcenterclient

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * Reads a stored config text as a typed value.
 */
interface JsonConverter {
    /**
     * raw read as the type of defaultValue; null when it is not one. A String (or null) default
     * takes raw as it is.
     */
    fun <T> convert(raw: String, defaultValue: T): T?
}

class JsonConverterImpl : JsonConverter {

    @Suppress("UNCHECKED_CAST")
    override fun <T> convert(raw: String, defaultValue: T): T? {
        if (defaultValue == null || defaultValue is String) {
            return raw as T
        }
        val parsed = try {
            JSONTokener(raw).nextValue()
        } catch (e: JSONException) {
            return null
        }
        val number = parsed as? Number
        val value: Any? = when (defaultValue) {
            is Boolean -> parsed as? Boolean
            is Int -> number?.toInt()
            is Long -> number?.toLong()
            is Float -> number?.toFloat()
            is Double -> number?.toDouble()
            is Number -> number
            is JSONObject -> parsed as? JSONObject
            is JSONArray -> parsed as? JSONArray
            else -> null
        }
        return value as T?
    }
}
