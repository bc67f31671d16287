/*
 * Holds the native crash monitor's settings, fixed once built: a Builder collects them through
 * chained setters, and build() reads each into a read-only property. The companion's
 * newNativeCrashMonitorConfig() returns a fresh Builder and is callable from Java as a static
 * method.
 */
package com.cytavel.apm.nativemonitor

/**
 * Settings of the native crash monitor (its engine is not part of this build).
 */
class NativeCrashMonitorConfig private constructor(builder: Builder) {

    val enabled = builder.enabled
    val dumpLogcat = builder.dumpLogcat
    val dumpLogcatMaxLines = builder.dumpLogcatMaxLines
    val nativeCrashSaveDir = builder.nativeCrashSaveDir
    val nativeDumpAllThreads = builder.nativeDumpAllThreads

    companion object {
        @JvmStatic
        fun newNativeCrashMonitorConfig() = Builder()
    }

    class Builder {
        /**
         * Defaults: every flag false, zero logcat lines and no save directory.
         */
        internal var enabled = false
        internal var dumpLogcat = false
        internal var dumpLogcatMaxLines = 0
        internal var nativeCrashSaveDir: String? = null
        internal var nativeDumpAllThreads = false

        fun enable(enable: Boolean) = apply { enabled = enable }
        fun dumpLogcat(dump: Boolean) = apply { dumpLogcat = dump }
        /**
         * Stored exactly as given, with no check on its range.
         */
        fun dumpLogcatMaxLines(lines: Int) = apply { dumpLogcatMaxLines = lines }
        fun nativeCrashSaveDir(dir: String?) = apply { nativeCrashSaveDir = dir }
        fun nativeDumpAllThreads(all: Boolean) = apply { nativeDumpAllThreads = all }
        fun build() = NativeCrashMonitorConfig(this)
    }
}
