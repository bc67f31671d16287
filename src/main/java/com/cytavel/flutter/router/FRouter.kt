package com.cytavel.flutter.router

import android.content.Context
import com.cytavel.flutter.router.registry.FRouterHandler
import java.util.concurrent.ConcurrentHashMap

/** Native-side Flutter page router: a handler registered per key opens the pages addressed to that key. */
object FRouter {
    private val handlers = ConcurrentHashMap<String, FRouterHandler>()

    /** A later handler for the same key replaces the earlier one. */
    @JvmStatic
    fun register(key: String, handler: FRouterHandler) {
        handlers[key] = handler
    }

    /** False when no handler is registered for the url's key. */
    @JvmStatic
    fun open(context: Context, url: URL, requestCode: Int): Boolean =
        handlers[url.key]?.openPage(context, url, requestCode) ?: false
}
