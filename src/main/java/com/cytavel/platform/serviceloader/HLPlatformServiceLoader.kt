package com.cytavel.platform.serviceloader

import android.content.Context
import com.cytavel.router.HelloRouter

/** The platform's service lookup: the router's service tables, set up once. */
object HLPlatformServiceLoader {
    @Volatile
    private var initialized = false

    @JvmStatic
    fun initialize(context: Context, enable: Boolean) {
        if (enable && !initialized) {
            initialized = true
            HelloRouter.init()
        }
    }
}
