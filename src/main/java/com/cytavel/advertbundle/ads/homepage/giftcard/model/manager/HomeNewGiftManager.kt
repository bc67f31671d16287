package com.cytavel.advertbundle.ads.homepage.giftcard.model.manager

import java.util.concurrent.atomic.AtomicBoolean

/** Whether the gift query may take the server's cached answer: not for the first query after the app starts. */
object HomeNewGiftManager {
    private val queried = AtomicBoolean(false)

    fun getCache(): Boolean = queried.getAndSet(true)
}
