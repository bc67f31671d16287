/*
 * Hands out interface-typed preference accessors. Each store lazily gets one cached SPProxyImpl
 * that wraps its handler. Every call then creates a new JDK dynamic proxy for clazz, and that
 * proxy routes its method calls to the shared handler.
 */
package com.cytavel.eco.data.sp

import com.cytavel.vehicleplatform.sp.SPProxyImpl
import java.lang.reflect.Proxy

object EcoSpConfig {
    private var ecoProxy: SPProxyImpl? = null
    private var hitchProxy: SPProxyImpl? = null

    fun <T> createEcoSp(clazz: Class<T>): T {
        if (ecoProxy == null) {
            ecoProxy = SPProxyImpl(EcoSpHandlerImpl())
        }
        val proxy = ecoProxy?.let {
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf<Class<*>>(clazz), it)
        }
        // This is an unchecked cast. clazz must be an interface, or Proxy.newProxyInstance throws.
        return proxy as T
    }

    fun <T> createHitchSp(clazz: Class<T>): T {
        if (hitchProxy == null) {
            hitchProxy = SPProxyImpl(EcoHitchSpHandlerImpl())
        }
        val proxy = hitchProxy?.let {
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf<Class<*>>(clazz), it)
        }
        return proxy as T
    }
}
