package com.cytavel.advertbundle.utils

import android.net.Uri

/** Builds the links that operation positions open. */
object AdvertH5Helper {

    /** Adds key/value pairs (given in turn) to the url's query; a null or blank url gives "". */
    @JvmStatic
    fun addParams(url: String?, vararg keyValues: String?): String {
        if (url.isNullOrBlank()) return ""
        val builder = Uri.parse(url).buildUpon()
        var i = 0
        while (i + 1 < keyValues.size) {
            builder.appendQueryParameter(keyValues[i], keyValues[i + 1])
            i += 2
        }
        return builder.build().toString()
    }

    /** The url with adSource=[source], which tells the page where the user came from. */
    @JvmStatic
    fun appendAdSource(url: String?, source: String?): String = addParams(url, "adSource", source)

    /** The url with [key]=[value] added to its query. */
    @JvmStatic
    fun appendUrlParam(url: String?, key: String, value: String?): String = addParams(url, key, value)
}
