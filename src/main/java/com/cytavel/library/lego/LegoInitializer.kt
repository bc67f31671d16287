/*
 * Supplies lego's Initializer: the one the host set, if any, otherwise the built-in object. The
 * built-in object serves services and navigation through the router and keeps a mutable parameter
 * map for lego to read. It sends expose, custom and base-point events to HiUBT, while page views,
 * plain events and starts go only to the debug log.
 */
package com.cytavel.library.lego

import android.content.Context
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.library.lego.engine.Initializer
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.router.HelloRouter

private var initializer: Initializer? = null

/**
 * Sets the host's Initializer; until then (or after null) lego uses [AppLegoInitializer].
 */
fun setInitializer(value: Initializer?) {
    initializer = value
}

/**
 * Because of the fallback this never returns null, even though the type allows it.
 */
fun getInitializer(): Initializer? = initializer ?: AppLegoInitializer

fun legoInitializer(): Initializer? = getInitializer()

/**
 * Lego's host in this app: services and pages through the router, events through HiUBT.
 */
object AppLegoInitializer : Initializer {

    // Shared across lego. putParam overwrites an existing key, and a null value is stored rather
    // than removing the key.
    private val params = HashMap<String, Any?>()

    var enabled = false

    fun putParam(key: String, value: Any?) {
        params[key] = value
    }

    override fun <I> getService(clazz: Class<I>, key: String): I? = HelloRouter.getService(clazz, key)

    override fun getParam(key: String): Any? = params[key]

    // Returns a copy, so later putParam calls do not change maps already handed out.
    override fun getBaseParams(context: Context): Map<String, Any?> = HashMap(params)

    override fun startUrl(context: Context, url: String, extra: String) {
        // An empty url is dropped without navigating.
        if (url.isNotEmpty()) HelloRouter.navigate(context, url)
    }

    override fun trackPageView(pagePath: String, pageName: String) {
        Logger.d(pagePath, pageName)
    }

    override fun trackExpose(category: String, action: String, label: String, map: HashMap<String, String>?) {
        val event = ExposeEvent(category, action, label, "", 1)
        map?.let { event.putBusinessInfo(it) }
        HiUBT.getInstance().track(event)
    }

    override fun trackCustomEvent(category: String, action: String, map: HashMap<String, String>?) {
        val event = CustomUbtEvent(category, action)
        map?.let { event.putBusinessInfo(it) }
        HiUBT.getInstance().track(event)
    }

    override fun trackEvent(category: String, action: String) {
        Logger.d(category, action)
    }

    override fun trackBasePoint(category: String, action: String, map: HashMap<String, String>?) {
        val event = BasePointUbtEvent(category, action)
        map?.let { event.addBusinessInfo(it) }
        HiUBT.getInstance().track(event)
    }

    override fun trackStart(category: String, action: String) {
        Logger.d(category, action)
    }

    // Reports the enabled flag, which is false until it is set.
    override fun isEnabled(): Boolean = enabled
}
