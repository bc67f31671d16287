// Stand-in for mPaaS Mriver's engine settings (com.mpaas.mriver.api.engine.MriverEngine), no public registry
// serves it: the user-agent text is appended to the stand-in container's WebView user agent.
package com.mpaas.mriver.api.engine

object MriverEngine {
    @Volatile
    var userAgent: String = ""
        private set
    var debugConsole = false
        private set

    @JvmStatic
    fun setUserAgent(ua: String) {
        userAgent = ua
    }

    @JvmStatic
    fun enableDebugConsole() {
        debugConsole = true
    }
}
