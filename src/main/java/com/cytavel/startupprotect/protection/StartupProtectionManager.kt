/*
 * Holds the Application passed to init, plus crash limits, a startup count and four durations that
 * callers tune through the setters. It reads its switches through ProtectionSp over the private
 * "startup_protect" preferences. init must run before getSpHandle, which dereferences the
 * application with !! and throws a NullPointerException until then. isEnabled checks for null
 * first and answers false instead.
 */
package com.cytavel.startupprotect.protection

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * Startup protection's state: the application, its switches and limits (kept in "startup_protect"
 * preferences by [StartupProtectionConfig]) and whether protection is on.
 */
object StartupProtectionManager {
    private const val PREFS = "startup_protect"
    /**
     * Stays null until init runs; a second init replaces it.
     */
    private var application: Application? = null

    /**
     * Each default stands until its setter runs: visible limits start at 5 and invisible ones at
     * 3.
     */
    var continuousCrashVisibleLimit = 5
        private set
    var continuousCrashInvisibleLimit = 3
        private set
    var homepageCrashVisibleLimit = 5
        private set
    var homepageCrashInvisibleLimit = 3
        private set
    var showFixView = true
        private set
    var appStartupCount = 2
        private set
    var protectionDuringTime = 0f
        private set
    var repeatDuringTime = 0f
        private set
    var repeatExceptionDuringTime = 0f
        private set
    var degradeDuringTime = 0f
        private set

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    @JvmStatic
    fun getApplication(): Application? = application

    /** On when the experiment or the test switch turned it on. */
    @JvmStatic
    fun isEnabled(): Boolean = application != null &&
        (getSpHandle().getBoolean("OPEN_STARTUP_PROTECT", false) || getSpHandle().getBoolean("OPEN_STARTUP_PROTECT_TEST", false))

    /**
     * Builds a fresh ProtectionSp on each call. Android hands back the same preferences instance
     * for the same name, so every handle sees the others' writes.
     */
    @JvmStatic
    fun getSpHandle(): ProtectionSp =
        ProtectionSp(application!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE))

    fun setContinuousCrashVisibleLimit(count: Int) { continuousCrashVisibleLimit = count }
    fun setContinuousCrashInvisibleLimit(count: Int) { continuousCrashInvisibleLimit = count }
    fun setHomepageCrashVisibleLimit(count: Int) { homepageCrashVisibleLimit = count }
    fun setHomepageCrashInvisibleLimit(count: Int) { homepageCrashInvisibleLimit = count }
    fun setShowFixView(show: Boolean) { showFixView = show }
    fun setAppStartupCount(count: Int) { appStartupCount = count }
    fun setProtectionDuringTime(time: Float) { protectionDuringTime = time }
    fun setRepeatDuringTime(time: Float) { repeatDuringTime = time }
    fun setRepeatExceptionDuringTime(time: Float) { repeatExceptionDuringTime = time }
    fun setDegradeDuringTime(time: Float) { degradeDuringTime = time }
}

/** The protection preferences: the put methods write a value, getBoolean(key, default) reads a switch. */
class ProtectionSp(private val prefs: SharedPreferences) {
    /**
     * apply updates the in-memory values at once, so a following getBoolean sees them, and writes
     * to disk in the background.
     */
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()
    fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()
    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    fun getBoolean(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)
}
