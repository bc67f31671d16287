package com.cytavel.bundlelibrary.phWeb.prerequest

import java.util.concurrent.ConcurrentHashMap

/** Answers of the requests made ahead of a page, by url, until the page that asked for them closes. */
object PreRequestResponseHolder {
    private val responses = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun getResponses(): MutableMap<String, String> = responses
}
