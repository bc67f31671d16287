package com.cytavel.userbundle.config

import com.cytavel.publicbundle.logger.Logger

/** Collects the lines of one sign-in decision and writes them to the log together. */
object ThirdPartyAuthConfig {
    private val lines = StringBuilder()

    @JvmStatic
    fun addLog(line: String) {
        synchronized(lines) { lines.append(line).append('\n') }
    }

    @JvmStatic
    fun flushLog() {
        val text = synchronized(lines) { lines.toString().also { lines.setLength(0) } }
        if (text.isNotEmpty()) Logger.log("ThirdPartyAuth\n$text")
    }
}
