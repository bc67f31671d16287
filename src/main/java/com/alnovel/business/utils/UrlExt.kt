package com.alnovel.business.utils

/** This url with [params] added to its query, in order. */
fun String.appendParams(params: List<Pair<String, String>>): String =
    com.cytavel.bundlelibrary.phWeb.util.appendParams(this, params)
