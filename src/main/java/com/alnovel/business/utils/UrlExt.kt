package com.alnovel.business.utils

/** This url with [params] added to its query, in order. */
fun String.appendParams(params: List<Pair<String, String>>): String =
    com.cytavel.bundlelibrary.phWeb.util.appendParams(this, params)

/** This url with runs of "/" in its path made single (the host's base and a page path joined). */
fun String.formatUrl(): String {
    val start = indexOf("://").let { if (it < 0) 0 else it + 3 }
    return substring(0, start) + substring(start).replace(Regex("/{2,}"), "/")
}
