package com.cytavel.bundlelibrary.web

/** The app schemes (other than http/https) that a web page may open in another app. */
object SchemeWhiteList {
    private val schemes = setOf("weixin", "alipays", "alipay", "androidamap", "amapuri", "baidumap", "tel", "sms", "mailto")

    @JvmStatic
    fun contains(scheme: String?): Boolean = scheme != null && schemes.contains(scheme.lowercase())
}
