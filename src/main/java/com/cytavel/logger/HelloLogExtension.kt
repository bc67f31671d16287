/*
 * Sets up app logging once at startup. It hands the context to HelloLogCore and records whether
 * the app is debuggable. When the config flag from HelloLogConfigHelper is on, it routes HiLogger
 * output through an AppRunLoggerExtension. It adds a LoggerConsoleDestination to Logger. An envTag
 * of "pro" makes both outputs silent.
 */
package com.cytavel.logger

import android.content.Context
import android.util.Log

import com.cytavel.android.component.logger.core.HiLogger
import com.cytavel.component.logger.Logger
import com.cytavel.logger.destination.AppRunLoggerExtension
import com.cytavel.logger.destination.LoggerConsoleDestination
import com.cytavel.logger.fetcher.HelloLogCore
import com.cytavel.logger.helper.HelloLogConfigHelper
import com.cytavel.logger.utils.Utils

object HelloLogExtension {

    public const val PLATFORM_USER = "platformUser"

    /**
     * Read by LoggerConsoleDestination.output, so it should be set before logging starts; it stays
     * false when init gets a null context.
     */
    var debuggable: Boolean = false

    fun init(envTag: String, context: Context? = null) {
        HelloLogCore.instance.init(context)
        if (context != null) {
            debuggable = Utils.isDebuggable(context)
        }
        val mpaasEnable = HelloLogConfigHelper.isMpassLogFetcherEnabled()
        Log.d(HelloLogCore.TAG, "HelloLogExtension mpass fetcher $mpaasEnable, debugable = $debuggable")
        if (mpaasEnable) {
            val extension = AppRunLoggerExtension().apply {
                silent = ("pro" == envTag)
            }
            HiLogger.setLogger(extension)
            HiLogger.setEnabled(false)
            extension.setActive(true)
        }

        // For example, envTag "pro" with the flag off adds no console destination, while any other
        // tag adds one with silent false.
        if (mpaasEnable || "pro" != envTag) {
            Logger.addDestination(LoggerConsoleDestination().apply {
                interceptors.add(JsonLoggerInterceptor())
                this.mpaasEnabled = mpaasEnable
                silent = "pro" == envTag
            })
        }
    }

}
