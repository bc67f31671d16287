package com.cytavel.moped.platform.route

import android.net.Uri

/**
 * Parameters present without a value map to an empty string, so every name in the URI becomes a
 * key.
 */
private fun buildQueryMap(uri: Uri): MutableMap<String, Any> {
    val queryMap = mutableMapOf<String, Any>()
    uri.queryParameterNames?.let { keys ->
        keys.forEach { key ->
            val value = uri.getQueryParameter(key) ?: ""
            queryMap[key] = value
        }
    }
    return queryMap
}

fun parseQueryParams(uri: Uri): MutableMap<String, Any> {
    return buildQueryMap(uri)
}
