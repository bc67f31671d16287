package com.cytavel.userbundle.utils

import com.cytavel.publicbundle.utils.JsonUtils

/** The user bundle's JSON helpers, on the platform's mapper. */
object JSONUtils {

    @JvmStatic
    fun toJson(value: Any?): String? = JsonUtils.toJson(value)

    @JvmStatic
    fun <T> fromJson(json: String?, type: Class<T>): T = JsonUtils.fromJson(json, type)
}
