// Stand-in for mPaaS Nebula's provider registry (com.alipay.mobile.nebula.util.H5Utils), no public registry
// serves it: providers by interface name; the app store has a default.
package com.alipay.mobile.nebula.util

import com.alipay.mobile.nebula.provider.H5AppCenter
import com.alipay.mobile.nebula.provider.H5AppProvider

object H5Utils {
    private val providers = mutableMapOf<String, Any>(H5AppProvider::class.java.name to H5AppCenter())

    @JvmStatic
    @Synchronized
    fun setProvider(name: String, provider: Any) {
        providers[name] = provider
    }

    @JvmStatic
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T> getProvider(name: String): T = providers[name] as T
}
