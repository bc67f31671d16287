// Stand-in for the Volcengine device-security SDK (com.volcengine.mobsecBiz.metasec), which no registry serves.
// There is no token service here: init accepts a config with an app id and tells its observers that no token is
// available (an empty token); reports go nowhere.
package com.volcengine.mobsecBiz.metasec.ml

import android.content.Context

class MSManager internal constructor(val config: MSConfig) {

    fun report(scene: String) {
        // no security service to send the scene to
    }
}

object MSManagerUtils {

    private val managers = HashMap<String, MSManager>()

    @JvmStatic
    fun init(context: Context, config: MSConfig): Boolean {
        if (config.appId.isEmpty()) {
            return false
        }
        synchronized(managers) {
            managers[config.appId] = MSManager(config)
        }
        config.observers.forEach { it.onTokenLoaded("") }
        return true
    }

    @JvmStatic
    fun get(appId: String): MSManager {
        return synchronized(managers) { managers[appId] }
            ?: throw IllegalStateException("MSManager of $appId is not initialized")
    }
}
