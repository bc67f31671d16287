package com.cytavel.bundlelibrary.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.telephony.TelephonyManager

/**
 * Device facts that go with risk-control data. Each answers "" where the system gives nothing (no SIM, no wifi,
 * a permission missing). [getIMSI] reads through the application context of the last call that gave one.
 */
object DeviceInfoUtils {

    @Volatile
    private var appContext: Context? = null

    private fun telephony(context: Context): TelephonyManager? {
        appContext = context.applicationContext
        return context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
    }

    /** The system features the device declares, comma separated. */
    @JvmStatic
    fun getCapability(context: Context): String =
        context.packageManager.systemAvailableFeatures.mapNotNull { it.name }.joinToString(",")

    @SuppressLint("MissingPermission", "HardwareIds")
    @JvmStatic
    fun getIMSI(): String = try {
        appContext?.let { telephony(it)?.subscriberId } ?: ""
    } catch (e: SecurityException) {
        ""
    }

    /** The connected wifi's name without its quotes. */
    @JvmStatic
    fun getWifiSSID(context: Context): String {
        appContext = context.applicationContext
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wifi?.connectionInfo?.ssid?.removeSurrounding("\"") ?: ""
    }

    /** "1" while the phone network roams, else "0". */
    @JvmStatic
    fun getRoamingState(context: Context): String {
        val tm = telephony(context) ?: return ""
        return if (tm.isNetworkRoaming) "1" else "0"
    }

    /** The battery charge in percent. */
    @JvmStatic
    fun getBatteryLevel(context: Context): String {
        appContext = context.applicationContext
        val battery = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return ""
        return battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).toString()
    }
}
