package com.cytavel.userbundle.utils

import android.net.Uri

object NetUtils {
    /** The url's query parameters (first value of each name); null when the url cannot be read. */
    @JvmStatic
    fun getUrlParams(url: String?): Map<String, String>? {
        if (url.isNullOrEmpty()) return null
        return try {
            val uri = Uri.parse(url)
            uri.queryParameterNames.associateWith { uri.getQueryParameter(it) ?: "" }
        } catch (e: Exception) {
            null
        }
    }
}
