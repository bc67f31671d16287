package com.cytavel.logger.destination

import android.util.Log
import com.cytavel.android.component.logger.core.ILogger
import com.mpaas.mas.adapter.api.MPLogger

/**
 * Takes over HiLogger's lines for the mPaaS app-run log once active; unless silent they also go to
 * logcat (HiLogger's own logcat output is then switched off).
 */
class AppRunLoggerExtension : ILogger {

    var silent = false

    @Volatile
    private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }

    override fun log(priority: Int, tag: String, msg: String) {
        if (!active) {
            return
        }
        MPLogger.debug(tag, msg)
        if (!silent) {
            Log.println(priority, tag, msg)
        }
    }
}
