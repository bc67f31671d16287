/*
 * Builds the monitor settings once and keeps them read-only: a Builder collects them through
 * chained setters, and build() passes the Builder to the private constructor, which reads each
 * value into a property. Every monitor starts off, and the crash settings, environment tag and
 * splash activity start as null, unless a setter changes them.
 */
package com.cytavel.apm.matrix.config

import com.cytavel.apm.matrix.provide.DefaultInfoProvider
import com.cytavel.apm.nativemonitor.NativeCrashMonitorConfig

/**
 * Which monitors HuskyAPM runs, and the facts it records with them.
 */
class APMConfig private constructor(builder: Builder) {

    /**
     * Each property is read from the builder only during construction, so builder calls made after
     * build() leave an existing config unchanged.
     */
    val crashEnabled = builder.crash
    val fpsEnabled = builder.fps
    val networkEnabled = builder.network
    val pageLoadEnabled = builder.pageLoad
    val startupEnabled = builder.startup
    val evilMethodEnabled = builder.evilMethod
    val anrEnabled = builder.anr
    val batteryEnabled = builder.battery
    val nativeCrashConfig = builder.nativeCrashConfig
    /**
     * Defaults to a plain DefaultInfoProvider, whose facts are empty strings and 0.0 coordinates.
     */
    val infoProvider = builder.infoProvider
    val envTag = builder.envTag
    val splashActivity = builder.splashActivity

    class Builder {
        internal var crash = false
        internal var fps = false
        internal var network = false
        internal var pageLoad = false
        internal var startup = false
        internal var evilMethod = false
        internal var anr = false
        internal var battery = false
        internal var nativeCrashConfig: NativeCrashMonitorConfig? = null
        internal var infoProvider: DefaultInfoProvider = DefaultInfoProvider()
        internal var envTag: String? = null
        internal var splashActivity: Class<*>? = null

        /**
         * Each setter returns this builder through apply, so calls chain, e.g.
         * newBuilder().enableCrash(true).envTag("pro").build().
         */
        fun enableCrash(enable: Boolean) = apply { crash = enable }
        fun enableFps(enable: Boolean) = apply { fps = enable }
        fun enableNetwork(enable: Boolean) = apply { network = enable }
        fun enablePageLoad(enable: Boolean) = apply { pageLoad = enable }
        fun enableStartup(enable: Boolean) = apply { startup = enable }
        fun enableEvilMethod(enable: Boolean) = apply { evilMethod = enable }
        fun enableAnr(enable: Boolean) = apply { anr = enable }
        fun enableBattery(enable: Boolean) = apply { battery = enable }
        fun nativeCrashConfig(config: NativeCrashMonitorConfig?) = apply { nativeCrashConfig = config }
        fun infoProvider(provider: DefaultInfoProvider) = apply { infoProvider = provider }
        fun envTag(tag: String?) = apply { envTag = tag }
        fun splashActivity(activity: Class<*>?) = apply { splashActivity = activity }
        /**
         * May be called more than once; each call gives a separate config holding the builder's
         * values at that moment.
         */
        fun build() = APMConfig(this)

        companion object {
            // @JvmStatic lets Java call Builder.newBuilder() without going through Companion.
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }
}
