package com.cytavel.deviceinfo

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.publicbundle.utils.VersionUtils
import org.json.JSONObject
import java.util.Locale

/**
 * Device facts for reporting. The OAID comes from the device makers' identifier service (MSA),
 * which this app does not carry, so there is none to report: the OAID reads are null.
 */
class DeviceInfoUtil private constructor() {

    @Volatile
    private var optimizeEnable = false

    /** When enabled, getDeviceInfo collects off the main thread. */
    fun setOptimizeEnable(enable: Boolean) {
        optimizeEnable = enable
    }

    fun getOaid(): String? = null

    /**
     * Hands [callback] a JSON text of brand, model, manufacturer, OS version, SDK level, screen size
     * and density, locale and app version, on the main thread.
     */
    fun getDeviceInfo(context: Context, callback: Callback) {
        val appContext = context.applicationContext ?: context
        if (!optimizeEnable) {
            callback.onDeviceInfo(collect(appContext))
            return
        }
        Thread {
            val info = collect(appContext)
            Handler(Looper.getMainLooper()).post { callback.onDeviceInfo(info) }
        }.start()
    }

    private fun collect(context: Context): String? = try {
        JSONObject()
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("manufacturer", Build.MANUFACTURER)
            .put("osVersion", Build.VERSION.RELEASE)
            .put("sdkInt", Build.VERSION.SDK_INT)
            .put("screenWidth", DeviceUtil.getDeviceWidth(context))
            .put("screenHeight", DeviceUtil.getDeviceHeight(context))
            .put("density", DeviceUtil.getScreenDensity(context).toDouble())
            .put("locale", Locale.getDefault().toString())
            .put("appVersion", VersionUtils.getVersionName(context))
            .toString()
    } catch (e: Exception) {
        null
    }

    fun interface Callback {
        fun onDeviceInfo(info: String?)
    }

    companion object {
        @JvmField
        val INSTANCE = DeviceInfoUtil()

        @JvmStatic
        fun getInstance(): DeviceInfoUtil = INSTANCE

        /** Hands the OAID to [callback], at once. */
        @JvmStatic
        fun getOaid(application: Application, callback: (String?) -> Unit) = callback(null)

        @JvmStatic
        fun getOaidInfo(): OaidInfo = OaidInfo(null)
    }
}
