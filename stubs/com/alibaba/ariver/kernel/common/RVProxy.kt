// Stand-in for Ariver's proxy registry (com.alibaba.ariver.kernel.common.RVProxy), part of the mPaaS mini
// program engine no public registry serves: one implementation per proxy interface.
package com.alibaba.ariver.kernel.common

object RVProxy {
    private val proxies = mutableMapOf<Class<*>, Any>()

    @JvmStatic
    @Synchronized
    fun <T : Any> set(type: Class<T>, proxy: T) {
        proxies[type] = proxy
    }

    @JvmStatic
    @Synchronized
    fun <T : Any> get(type: Class<T>): T? = type.cast(proxies[type])
}
