/*
 * Mutable record of one page visit, holding its timing fields, request counts and ApiRequest list.
 */
package com.cytavel.logger.entity

class PageBean {

    var type = "Android"

    var enterTime = ""

    var awayTime = ""

    var activity: String? = null

    var url: String? = null

    var duration: Long = 0

    var errorRequestCount: Int = 0

    var requestCount: Int = 0

    var zRequest: ArrayList<ApiRequest> = arrayListOf()
}
