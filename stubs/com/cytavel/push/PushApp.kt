// Stand-in for the app's push SDK (com.cytavel.push), not rebuilt: no push channel is present here, so init only
// records the application and the debug switch; messages reach ThroughMessageReceiver only as broadcasts.
package com.cytavel.push

import android.app.Application

object PushApp {
    @JvmStatic
    var application: Application? = null
        private set

    @JvmStatic
    var debug = false
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun setDebug(debug: Boolean) {
        this.debug = debug
    }
}
