package com.cytavel.abtest.core

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import com.cytavel.abtest.core.bean.AbTestResult
import com.cytavel.abtest.core.config.HelloABTestConfig
import com.cytavel.abtest.core.config.ILocationInfo
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Experiment versions for this user. The versions come from the installed [AbTestSource] and are
 * kept on the device, so a synchronous read gives the version last fetched (in this run or an
 * earlier one) or, before any, the default version the caller names. A synchronous read also
 * starts one background fetch per experiment and run, so later reads see the fetched version.
 * The requesting calls fetch at once and call back on the main thread; with a timeout they call
 * back with the kept or default version if the fetch has not answered by then. Without a source
 * every answer is the kept or default version.
 */
class CytaVelAbTest private constructor() {

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var config: HelloABTestConfig? = null

    private val refreshed = ConcurrentHashMap.newKeySet<String>()

    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "CytaVelAbTest").apply { isDaemon = true } }

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    private fun prefs(context: Context?): SharedPreferences? {
        if (context != null && appContext == null) {
            appContext = context.applicationContext ?: context
        }
        return appContext?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun kept(context: Context?, experimentId: String): AbTestResult? {
        val text = prefs(context)?.getString(experimentId, null) ?: return null
        return try {
            val json = JSONObject(text)
            val args = json.optJSONObject("versionArgs")?.let { obj ->
                obj.keys().asSequence().associateWith { obj.getString(it) }
            }
            AbTestResult(experimentId, json.optString("versionID"), args)
        } catch (e: Exception) {
            null
        }
    }

    private fun keep(experimentId: String, result: AbTestResult) {
        val json = JSONObject().put("versionID", result.versionID)
        result.versionArgs?.let { json.put("versionArgs", JSONObject(it)) }
        prefs(null)?.edit()?.putString(experimentId, json.toString())?.apply()
    }

    private fun keptOrDefault(context: Context?, experimentId: String, defaultVersionId: String): AbTestResult =
        kept(context, experimentId) ?: AbTestResult(experimentId, defaultVersionId, null)

    private fun params(
        userGuid: String?,
        locationInfo: ILocationInfo?,
        extraParams: Map<String, String?>?
    ): Map<String, String?> {
        val config = config
        val location = locationInfo ?: config?.getLocationInfo()
        val params = HashMap<String, String?>()
        params["appName"] = config?.getAppName()
        params["env"] = config?.getEnv()
        params["userGuid"] = userGuid ?: config?.getUserInfo()?.getUserGuid()
        params["cityCode"] = location?.getCityCode()
        params["adCode"] = location?.getAdCode()
        extraParams?.let { params.putAll(it) }
        return params
    }

    /** Asks the source on the calling thread; keeps and returns its answer, or null. */
    private fun fetch(experimentId: String, defaultVersionId: String, params: Map<String, String?>): AbTestResult? {
        val answer = try {
            source?.fetch(experimentId, defaultVersionId, params)
        } catch (e: Exception) {
            null
        } ?: return null
        val result = AbTestResult(experimentId, answer.versionID ?: defaultVersionId, answer.versionArgs)
        keep(experimentId, result)
        return result
    }

    /** The kept or default version; see the class comment. */
    fun getAbTestResult(
        context: Context?,
        experimentId: String,
        defaultVersionId: String,
        userGuid: String? = null,
        extraParams: Map<String, String?>? = null
    ): AbTestResult {
        val result = keptOrDefault(context, experimentId, defaultVersionId)
        if (source != null && refreshed.add(experimentId)) {
            val params = params(userGuid, null, extraParams)
            executor.execute { fetch(experimentId, defaultVersionId, params) }
        }
        return result
    }

    fun getExperiment(context: Context?, experimentId: String, defaultVersionId: String) =
        getAbTestResult(context, experimentId, defaultVersionId)

    fun getExperimentResult(context: Context?, experimentId: String, defaultVersionId: String) =
        getAbTestResult(context, experimentId, defaultVersionId)

    fun getTestResult(context: Context?, experimentId: String, defaultVersionId: String) =
        getAbTestResult(context, experimentId, defaultVersionId)

    fun queryAbTest(context: Context?, experimentId: String, defaultVersionId: String) =
        getAbTestResult(context, experimentId, defaultVersionId)

    fun abTestSduk(context: Context?, experimentId: String, defaultVersionId: String) =
        getAbTestResult(context, experimentId, defaultVersionId)

    fun getAbTestInfo(context: Context?, experimentId: String, defaultVersionId: String) =
        getAbTestResult(context, experimentId, defaultVersionId)

    fun getAbResult(context: Context?, experimentId: String, defaultVersionId: String) =
        getAbTestResult(context, experimentId, defaultVersionId)

    /**
     * Fetches the version now and hands it to [callback] on the main thread, once. A positive
     * [timeout] (ms) caps the wait: the kept or default version is handed over if the fetch is
     * slower. [userGuid] and [locationInfo] replace the configured user and place for this request.
     */
    fun requestAbTest(
        experimentId: String,
        defaultVersionId: String,
        timeout: Long = 0L,
        userGuid: String? = null,
        extraParams: Map<String, String?>? = null,
        locationInfo: ILocationInfo? = null,
        callback: (AbTestResult) -> Unit
    ) {
        val delivered = AtomicBoolean(false)
        val deliver = { result: AbTestResult ->
            if (delivered.compareAndSet(false, true)) {
                mainHandler.post { callback(result) }
            }
        }
        val params = params(userGuid, locationInfo, extraParams)
        refreshed.add(experimentId)
        executor.execute {
            deliver(fetch(experimentId, defaultVersionId, params) ?: keptOrDefault(null, experimentId, defaultVersionId))
        }
        if (timeout > 0) {
            mainHandler.postDelayed({ deliver(keptOrDefault(null, experimentId, defaultVersionId)) }, timeout)
        }
    }

    fun fetchAbTestResult(experimentId: String, defaultVersionId: String, callback: (AbTestResult) -> Unit) =
        requestAbTest(experimentId, defaultVersionId, callback = callback)

    fun getAbTestResultAsync(experimentId: String, defaultVersionId: String, timeout: Long, callback: (AbTestResult) -> Unit) =
        requestAbTest(experimentId, defaultVersionId, timeout, callback = callback)

    companion object {

        private const val PREFS_NAME = "cytavel_abtest"

        private val INSTANCE = CytaVelAbTest()

        /** Where versions come from; set by the module that holds the experiments. */
        @JvmStatic
        @Volatile
        var source: AbTestSource? = null

        @JvmStatic
        fun init(context: Context, config: HelloABTestConfig) {
            INSTANCE.appContext = context.applicationContext ?: context
            INSTANCE.config = config
        }

        @JvmStatic
        fun getInstance(): CytaVelAbTest = INSTANCE

        val instance: CytaVelAbTest
            @JvmName("instance") get() = INSTANCE
    }
}
