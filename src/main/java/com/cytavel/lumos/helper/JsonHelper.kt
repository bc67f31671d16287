/*
 * Converts values to and from json text with one shared Gson instance.
 */
package com.cytavel.lumos.helper

import com.google.gson.Gson
import java.lang.reflect.Type

object JsonHelper {
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    fun <T> fromJson(json: String?, type: Type): T? = gson.fromJson<T>(json, type)
}
