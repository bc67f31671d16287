// Stand-in for the Volcengine device-security SDK (com.volcengine.mobsecBiz.metasec), which no registry serves.
// There is no licence server here, so the licence check refuses every licence: init fails, no manager is made and
// no token is loaded; reports go nowhere.
package com.volcengine.mobsecBiz.metasec.ml

import android.content.Context

class MSManager internal constructor(val config: MSConfig) {

    fun report(scene: String) {
        // no security service to send the scene to
    }
}

object MSManagerUtils {

    /** The licence check: no licence passes it. */
    @JvmStatic
    fun init(context: Context, config: MSConfig): Boolean {
        return false
    }

    /** No init succeeds, so there is no manager to give. */
    @JvmStatic
    fun get(appId: String): MSManager = throw IllegalStateException("MSManager of $appId is not initialized")
}
