package com.cytavel.ebike.mvp

/**
 * What the e-bike screens and presenters offer each other: strings, colours, the user's token and
 * login state, and plain preference values.
 */
interface IEBikeBase {
    fun getEBikeString(resid: Int): String

    fun getEBikeColor(resid: Int): Int

    fun getToken(): String?

    fun isLogin(): Boolean

    fun getSPValue(key: String): String

    fun saveSPValue(key: String, value: String)
}
