package com.cytavel.logger.entity

/**
 * One gateway call recorded by LoggerNetInterceptor while a page is shown; times are
 * HelloLogCore.dateFormat strings, state is "ok" or "failed".
 */
class ApiRequest {
    var action = ""
    var start = ""
    var end = ""
    var duration: Long = 0
    var network = ""
    var body = ""
    var errorMSg = ""
    var state = ""
}
