// Stand-in for mPaaS's config service (com.alipay.mobile.base.config), no public registry serves it: configs
// are kept in memory; there is no config server.
package com.alipay.mobile.base.config

class ConfigService {
    private val configs = mutableMapOf<String, String>()

    @Synchronized
    fun saveConfigs(values: Map<String, String>) {
        configs.putAll(values)
    }

    @Synchronized
    fun getConfig(key: String): String? = configs[key]
}
