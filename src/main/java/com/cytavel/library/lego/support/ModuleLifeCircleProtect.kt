/*
 * Guards against modules that keep failing by keeping a per-page, per-module, per-error-type
 * failure count in SharedPreferences and reporting which modules have passed a configured limit.
 * An instance bound to one module calls recordError on each failure, which increments the stored
 * "count|timestamp" record while the last record is under a day old and restarts at 1 otherwise.
 * The clear methods drop one type's record. The companion reads every record of a page to build
 * the set of modules over the limit, and reportIgnoredModules tracks that set and shows one shared
 * warning dialog. The limit, the dialog and the last confirmed module string live in the
 * companion, so every instance in the process shares them.
 */
package com.cytavel.library.lego.support

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.library.lego.utils.LegoTrackHelper
import com.cytavel.library.lego.utils.logLego

class ModuleLifeCircleProtect(var context: Context, var moduleKey: String, private val pageKey: String) {

    /**
     * Tracked only from the second failure within a day on; markData is the exception message or
     * the text "null" when there is none.
     */
    private fun trackError(errorCount: Int, type: Int, markData: String?) {
        val map = HashMap<String, String>()
        map["errorCount"] = errorCount.toString()
        map["pageKey"] = pageKey
        map["moduleKey"] = moduleKey
        map["type"] = type.toString()
        map["markData"] = markData.toString()
        LegoTrackHelper.trackPoint("lego_module_continuous_error", "platform_lego", map)
    }

    /**
     * Keys look like "<moduleKey>_Exception<type>"; getIgnoredModules depends on this shape to
     * recover the module part.
     */
    private fun buildExceptionKey(type: Int): String {
        return moduleKey + "_Exception" + type
    }

    /**
     * Produces "count|now", for example "3|<current millis>"; the timestamp is rewritten on every
     * failure, so the one-day window counts from the most recent failure, not the first.
     */
    private fun buildCrashRecord(count: Int): String {
        return StringBuilder(count.toString()).append(separator).append(System.currentTimeMillis().toString()).toString()
    }

    private fun clearErrorRecord(type: Int) {
        val preferences = getPreferences()
        val key = buildExceptionKey(type)
        // The read before removing means no edit is started when there is nothing to clear.
        if (preferences.getString(key, "").isNullOrEmpty()) {
            return
        }
        preferences.edit().remove(key).apply()
    }

    private fun getPreferences(): SharedPreferences {
        return openPreferences(context, pageKey)
    }

    /**
     * Example with a stored "2|t" where t is within the last 86,400,000 ms: count becomes 3,
     * "3|now" is stored and 3 is tracked. If t is older, or the timestamp is missing or unparsable
     * (parsed as 0), the count restarts at 1 and 1 is tracked.
     */
    fun recordError(type: Int, e: Exception?) {
        val preferences = getPreferences()
        val key = buildExceptionKey(type)
        val data = preferences.getString(key, "")
        val count: Int
        if (!data.isNullOrEmpty()) {
            val list = data.split(separator)
            val errorCount = parseErrorCount(list)
            val timestamp = parseTimestamp(list)
            //是否在24小时内
            val isWithin = System.currentTimeMillis() - timestamp < oneDayMillis
            count = if (!isWithin) 1 else 1 + errorCount
        } else {
            // 首次记录只写入，不上报
            preferences.edit().putString(key, buildCrashRecord(1)).apply()
            return
        }
        preferences.edit().putString(key, buildCrashRecord(count)).apply()
        trackError(count, type, e?.message)
    }

    fun clearNormalErrors() {
        clearErrorRecord(3)
    }

    //渲染失败
    fun clearFatalErrors() {
        clearErrorRecord(2)
    }

    companion object {

        /**
         * Loaded lazily and kept once positive; since a missing, unparsable or non-positive config
         * falls back to Int.MAX_VALUE, the config is read at most once per process.
         */
        private var cachedErrorLimit = 0
        private get() {
            if (field > 0) {
                return field
            }
            val errorLimit = loadErrorLimitConfig()
            // With the fallback, errorCount > limit can never hold, so no module is treated as
            // ignored.
            field = if (errorLimit <= 0) maxErrorLimit else errorLimit
            return field
        }

        /**
         * Set when the dialog's button is pressed; showDowngradeAlert skips a module string equal
         * to it.
         */
        private var lastAlertModule: String? = null
        /**
         * Holds the module string of the newest message so a reused dialog's button confirms the
         * latest string, not the one it was built with.
         */
        private var pendingAlertModule: String? = null
        private var alertDialog: AlertDialog? = null

        private const val maxErrorLimit: Int = 2147483647

        private const val errorLimitKey = "Lego_module_continuous_error_limit"

        private const val separator: String = "|"

        /**
         * 86,400,000 ms; fits in Int and widens to Long when compared with time differences.
         */
        private const val oneDayMillis = 24 * 60 * 60 * 1000

        /**
         * Any missing or non-numeric count reads as 0, which never exceeds a positive limit.
         */
        private fun parseErrorCount(list: List<String>): Int {
            return if (list.isNotEmpty())
                try {
                    list[0].toInt()
                } catch (exception: Exception) {
                    0
                } else {
                0
            }
        }

        private fun parseTimestamp(list: List<String>): Long {
            return if (list.isNotEmpty() && list.size >= 2)
                try {
                    list[1].toLong()
                } catch (exception: Exception) {
                    0L
                } else {
                0L
            }
        }

        private fun loadErrorLimitConfig(): Int {
            val config = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getString(errorLimitKey, "")
            return if (config.isNullOrEmpty()) maxErrorLimit else {
                try {
                    config.toInt()
                } catch (exception: Exception) {
                    maxErrorLimit
                }
            }
        }

        private fun openPreferences(context: Context, pageKey: String): SharedPreferences {
            return context.getSharedPreferences("Lego_" + pageKey + "_Exception", 0)
        }

        /**
         * Records the confirmed module string before dismissing, which suppresses repeats of the
         * same string.
         */
        private fun onAlertConfirmed(modules: String, dialog: DialogInterface, which: Int) {
            lastAlertModule = modules; dialog.dismiss()
        }

        /**
         * The same module string is not shown again after the neutral button has been pressed. A
         * dialog that is still showing is reused and only its message changes; otherwise a new one
         * is built for the given context.
         */
        private fun showDowngradeAlert(context: Context, modules: String) {
            if (modules == lastAlertModule) {
                return
            }
            pendingAlertModule = modules
            if (alertDialog?.isShowing != true) {
                alertDialog = AlertDialog.Builder(context)
                        .setTitle("Lego模块被动降级告警")
                        .setNeutralButton("好的") { dialog, which -> onAlertConfirmed(pendingAlertModule ?: modules, dialog, which) }.create()
            }
            alertDialog?.apply {
                setMessage("模块${modules}因触发连续崩溃, 被本地降级24小时,\n请告知相应开发进行处理 \n errorTag:LegoLego")
                if (!isShowing) show()
            }
        }

        /**
         * Returns null when the page has no records or reading fails, and an empty set when none
         * exceed the limit. Non-string values and empty keys are skipped.
         */
        fun getIgnoredModules(context: Context, pageKey: String): HashSet<String>? {
            try {
                val entries = openPreferences(context, pageKey).all
                if (entries.isNullOrEmpty()) {
                    return null
                }
                val ignoredModules = HashSet<String>()
                for ((k, v) in entries) {
                    if (k.isNullOrEmpty() || v !is String) {
                        continue
                    }
                    val list = v.split(separator)
                    val errorCount = parseErrorCount(list)
                    val timestamp = parseTimestamp(list)
                    if (isThresholdExceeded(errorCount, timestamp)) {
                        // Drops only the last character, the type digit, so "mod_Exception2"
                        // yields "mod_Exception"; a module failing under several types collapses
                        // to one entry.
                        ignoredModules.add(k.substring(0, k.length - 1))
                    }
                }
                return ignoredModules
            } catch (e: Exception) {
                logLego("-getAllIgnoreModules-异常", e.message)
            }
            return null
        }

        /**
         * Example with limit 2: a record "3|t" with t under a day old returns true; "2|t" or a
         * record older than a day returns false.
         */
        private fun isThresholdExceeded(errorCount: Int, timestamp: Long): Boolean = errorCount > cachedErrorLimit &&
                System.currentTimeMillis() - timestamp < oneDayMillis

        /**
         * Builds a ";"-terminated list such as "a_Exception;b_Exception;" and uses that exact
         * string both for tracking and for the dialog's repeat check.
         */
        fun reportIgnoredModules(context: Context, set: HashSet<String>?) {
            if (set.isNullOrEmpty()) {
                return
            }
            val sb = StringBuilder()
            for (module in set) {
                sb.append(module).append(";")
            }
            val map = HashMap<String, String>()
            val modules = sb.toString()
            map["modules"] = modules
            LegoTrackHelper.trackPlatformEvent("LegoIgnoredModule", map)
            showDowngradeAlert(context, modules)
        }
    }
}
