/* Stands in for the web library's settings (com.cytavel.bundlelibrary.web.WebConfig): debugging of web pages, off unless set. */
package com.cytavel.bundlelibrary.web

object WebConfig {
    @JvmStatic
    var isDebug: Boolean = false
}
