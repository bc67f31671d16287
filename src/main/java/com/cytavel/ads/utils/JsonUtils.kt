package com.cytavel.ads.utils

import com.google.gson.Gson

object JsonUtils {
    private val gson = Gson()

    /** Null for a blank or unparsable text. */
    fun <T> fromJson(json: String?, clazz: Class<T>): T? {
        if (json.isNullOrBlank()) return null
        return try {
            gson.fromJson(json, clazz)
        } catch (e: Exception) {
            null
        }
    }

    fun toJson(any: Any?): String = gson.toJson(any)

    /** The JSON object as a map; null for a blank or unparsable text. */
    fun fromJsonToMap(json: String?): Map<*, *>? = fromJson(json, Map::class.java)
}
