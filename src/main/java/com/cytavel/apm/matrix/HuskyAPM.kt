package com.cytavel.apm.matrix

import android.content.Context
import android.os.SystemClock
import com.cytavel.apm.matrix.battery.BatteryMetricManager
import com.cytavel.apm.matrix.config.APMConfig
import org.json.JSONObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's performance monitor. It records custom logs and page-load times on the device, one JSON
 * object a line in filesDir/husky_apm/custom.log ({"eventId", "time", "env", "properties"}). Past 1 MiB
 * the file moves to custom.log.1 (replacing the older one) and a new one starts. Nothing is recorded
 * before initialize. With battery monitoring on, initialize records one battery snapshot.
 */
object HuskyAPM {

    const val PAGE_LOAD_EVENT = "apm_page_load"

    private const val MAX_LOG_BYTES = 1024 * 1024

    @Volatile
    private var logFile: File? = null

    @Volatile
    private var config: APMConfig? = null

    private val pageStarts = ConcurrentHashMap<Int, Long>()

    @JvmStatic
    fun initialize(context: Context, config: APMConfig) {
        val dir = File(context.filesDir, "husky_apm")
        dir.mkdirs()
        this.config = config
        logFile = File(dir, "custom.log")
        if (config.batteryEnabled) {
            BatteryMetricManager(context).record()
        }
    }

    /** The map names its own event under "eventId". */
    @JvmStatic
    fun saveCustomLog(extra: Map<String, String>?) {
        saveCustomLog(extra?.get("eventId") ?: "", extra)
    }

    @JvmStatic
    fun saveCustomLog(eventId: String, properties: Map<String, String>?) {
        val file = logFile ?: return
        val line = JSONObject()
            .put("eventId", eventId)
            .put("time", System.currentTimeMillis())
            .put("env", config?.envTag ?: "")
            .put("properties", JSONObject(properties ?: emptyMap<String, String>()))
            .toString()
        synchronized(this) {
            if (file.length() > MAX_LOG_BYTES) {
                file.renameTo(File(file.parentFile, file.name + ".1"))
            }
            file.appendText(line + "\n")
        }
    }

    /** page: the Activity or Fragment being loaded; timed only when page-load monitoring is on. */
    @JvmStatic
    fun pageLoadStartTime(page: Any) {
        if (config?.pageLoadEnabled == true) {
            pageStarts[System.identityHashCode(page)] = SystemClock.elapsedRealtime()
        }
    }

    /** Records PAGE_LOAD_EVENT with the page's class and the milliseconds since pageLoadStartTime. */
    @JvmStatic
    fun pageLoadFinishTime(page: Any) {
        val start = pageStarts.remove(System.identityHashCode(page)) ?: return
        saveCustomLog(
            PAGE_LOAD_EVENT,
            mapOf("page" to page.javaClass.name, "duration" to "${SystemClock.elapsedRealtime() - start}")
        )
    }
}
