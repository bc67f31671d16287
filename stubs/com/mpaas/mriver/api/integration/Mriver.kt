// Stand-in for mPaaS Mriver, the mini-program engine (com.mpaas.mriver.api.integration.Mriver), a host no
// public registry serves: it keeps configs, proxies and extension registrations, and opens a mini program as
// a page of the stand-in H5 container (the app's "url"/"page" param, else the app's own path) - no package runs.
// A page's JSAPI calls go to the bridges registered with registerBridge.
package com.mpaas.mriver.api.integration

import android.app.Activity
import android.os.Bundle
import com.alipay.mobile.nebulacore.ui.H5Activity
import java.util.concurrent.CopyOnWriteArraySet

object Mriver {
    val configs = mutableMapOf<String, String>()
    val proxies = mutableMapOf<Class<*>, Any>()
    /** Extension class name -> the point interfaces it serves. */
    val points = mutableMapOf<String, List<String>>()

    @JvmStatic
    fun setConfig(key: String, value: String) {
        configs[key] = value
    }

    @JvmStatic
    fun <T : Any> setProxy(type: Class<T>, proxy: T) {
        proxies[type] = proxy
    }

    /** Takes a page's JSAPI call (its screen, app id, the JSAPI's name and params JSON); [answer] gets the result JSON. */
    fun interface Bridge {
        fun call(activity: Activity, appId: String?, name: String, params: String, answer: (String) -> Unit): Boolean
    }

    /** The registered bridges; a call goes to the first that takes it. */
    val bridges = CopyOnWriteArraySet<Bridge>()

    @JvmStatic
    fun registerBridge(bridge: Bridge) {
        bridges.add(bridge)
    }

    @JvmStatic
    fun registerPoint(extension: String, pointNames: List<String>) {
        points[extension] = pointNames
    }

    @JvmStatic
    fun startApp(activity: Activity?, appId: String?, params: Bundle?) {
        val options = Bundle(params ?: Bundle())
        options.putString("appId", appId)
        options.putBoolean(H5Activity.EXTRA_TINY_APP, true)
        H5Activity.start(activity, options)
    }
}
