package com.cytavel.ads.adapters

/** The result of an ad interaction (a coupon claimed from an ad, ...), handed to the listeners. */
interface IAdsResponseAdapter {
    fun isSuccess(): Boolean
}
