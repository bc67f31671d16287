/*
 * Checks two logging paths. HiLogger hands lines to an installed ILogger even while switched off,
 * including lines from the publicbundle Logger. The component Logger's destinations drop lines
 * below their level, and lines an interceptor turns into null.
 */
package com.cytavel.logger

import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.android.component.logger.core.ILogger
import com.cytavel.component.logger.Logger
import com.cytavel.component.logger.destination.BaseDestination
import com.cytavel.component.logger.interceptor.LoggerInterceptor
import com.cytavel.component.logger.model.LogLevel
import com.cytavel.component.logger.model.LogMsgModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoggerTest {

    @Test
    fun installedLoggerStillHearsHiLoggerWhenSwitchedOff() {
        val heard = mutableListOf<String>()
        HiLogger.setLogger(object : ILogger {
            override fun log(priority: Int, tag: String, msg: String) {
                heard.add("$tag:$msg")
            }
        })
        // Although HiLogger is disabled, the installed logger still gets both lines, and the
        // publicbundle Logger's line arrives with the tag "Logger".
        HiLogger.setEnabled(false)
        HiLogger.info("fwc", "focus")
        com.cytavel.publicbundle.logger.Logger.e("oops")
        // Resets the global logger and switch so later tests see the defaults.
        HiLogger.setLogger(null)
        HiLogger.setEnabled(true)
        assertEquals(listOf("fwc:focus", "Logger:oops"), heard)
    }

    @Test
    fun destinationsSkipLowerLevelsAndDroppedLines() {
        val written = mutableListOf<String>()
        val destination = object : BaseDestination(LogLevel.INFO) {
            override fun output(model: LogMsgModel) {
                written.add("${model.level} ${model.tag} ${model.message}")
            }
        }
        destination.interceptors.add(object : LoggerInterceptor {
            // Returning null drops the line before output.
            override fun intercept(model: LogMsgModel) = if (model.message.startsWith("secret")) null else model
        })
        Logger.addDestination(destination)
        // Debug is below INFO and is skipped; the error line passes the level check but the
        // interceptor drops it.
        Logger.d("debug line")
        Logger.i("tag", "info line")
        Logger.e("secret line")
        assertEquals(listOf("INFO tag info line"), written)
    }
}
