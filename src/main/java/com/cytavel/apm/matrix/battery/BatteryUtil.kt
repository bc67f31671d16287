/*
 * Reads battery and traffic figures for APM battery metrics. Capacity comes from BatteryManager
 * with a fallback, while temperature and current are read by running cat on power_supply sysfs
 * files through execByRuntime, whose text output is trimmed and parsed to Int. Any value that
 * cannot be read or parsed becomes 0, and failures are tracked through HiUBT using
 * APM_BATTERY_EVENT with the method and error.
 */
package com.cytavel.apm.matrix.battery

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.net.TrafficStats
import android.os.BatteryManager
import android.os.Build

import com.cytavel.apm.matrix.battery.BatteryMetricManager.Companion.APM_BATTERY_EVENT
import com.cytavel.hiubt.HiUBT

import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Runs the command and returns its standard output trimmed, or null if starting or reading fails;
 * standard error is not read.
 */
@SuppressLint("PrivateApi")
fun execByRuntime(cmd: String): String? {
    var process: Process? = null
    var reader: InputStreamReader? = null
    var br: BufferedReader? = null
    var output: String? = null

    try {
        process = Runtime.getRuntime().exec(cmd)
        reader = InputStreamReader(process!!.inputStream)
        br = BufferedReader(reader)
        val buff = CharArray(4096)
        var readBytes = 0
        val stringBuilder = StringBuilder()
        // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096 chars is
        // appended as it is read.
        while (br.read(buff).also { readBytes = it } > 0) {
            stringBuilder.append(buff, 0, readBytes)
        }
        output = stringBuilder.toString().trim()
    } catch (e: Exception) {
        HiUBT.getInstance().track(APM_BATTERY_EVENT.apply {
            putBusinessInfo("method", "execByRuntime $cmd")
            putBusinessInfo("error", e.toString())
        })
        e.printStackTrace()
    } finally {
        // Each close sits in its own try so a failure in one still lets the process be destroyed.
        try {
            reader?.close()
        } catch (ignored: Throwable) {
        }

        try {
            br?.close()
        } catch (ignored: Throwable) {
        }

        try {
            process?.destroy()
        } catch (ignored: Throwable) {
        }
    }

    return output
}
/**
 * API - 21
 *
 * @return 电池电量[0-100]
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
fun getBatteryLeft(mBatteryManager: BatteryManager): Int {
    var batteryLeft = 0
    try {
        val capacity = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // MIN_VALUE means the property is unsupported and 0 is treated as unavailable, so either
        // falls back to the sysfs capacity file.
        if (capacity != Integer.MIN_VALUE && capacity != 0) {
            batteryLeft = capacity
        } else {
            val execByRuntime = execByRuntime("cat /sys/class/power_supply/battery/capacity")
            batteryLeft = execByRuntime?.trim()?.toIntOrNull() ?: 0
        }
    } catch (e: Exception) {
        //-------------------ubt--------------------
        HiUBT.getInstance().track(APM_BATTERY_EVENT.apply {
            putBusinessInfo("method", "cat /sys/class/power_supply/battery/capacity")
            putBusinessInfo("error", e.toString())
        })
        e.printStackTrace()
    }
    return batteryLeft
}
/**
 * 读数大于100时按 °C x 10 处理
 *
 * @return 电池温度
 */
fun getBatteryTemp(): Int {
    var temperature = 0
    try {
        val execByRuntime = execByRuntime("cat /sys/class/power_supply/battery/temp")
        temperature = execByRuntime?.trim()?.toIntOrNull() ?: 0
        // For example a reading of 325 becomes 32, while 36 stays 36.
        if (temperature > 100) {
            temperature /= 10
        }
    } catch (e: Exception) {
        //-------------------ubt--------------------
        HiUBT.getInstance().track(APM_BATTERY_EVENT.apply {
            putBusinessInfo("method", "cat /sys/class/power_supply/battery/temp")
            putBusinessInfo("error", e.toString())
        })
        e.printStackTrace()
    }

    return temperature
}

/**
 * 设备不同，电池数据可能不一样,无法取到或者有剧烈误差
 * 单位uA
 *
 * @return 电池电流[mA]
 */
fun getElectricityNow(): Int {
    try {
        val currentNowOutput = execByRuntime("cat /sys/class/power_supply/battery/current_now")
        //mA
        val currentNow = (currentNowOutput?.trim()?.replace("-", "")?.toIntOrNull() ?: 0) / 1000
        // Readings above 500 mA, such as 800000 µA, are reported as 0.
        if (Math.abs(currentNow) > 500) {
            //当数据无法读取或者差别很大时，电流数据报0，避免展示不合理数据
            return 0
        }

        return Math.abs(currentNow)

    } catch (e: Exception) {
        //-------------------ubt--------------------
        HiUBT.getInstance().track(APM_BATTERY_EVENT.apply {
            putBusinessInfo("method", "cat /sys/class/power_supply/battery/current_now")
            putBusinessInfo("error", e.toString())
        })
        e.printStackTrace()
        return 0
    }

}

/**
 * @return 下行流量KB
 */
fun getNetFlow(mContext: Context): Long {
    //自开机以来本应用接收的字节数，换算为KB
    return TrafficStats.getUidRxBytes(getUid(mContext)) / 1024
}

/**
 * Returns the uid from this app's ApplicationInfo, or -1 if the lookup throws.
 */
fun getUid(mContext: Context): Int {
    try {
        return mContext.packageManager.getApplicationInfo(mContext.packageName, PackageManager.GET_META_DATA).uid
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return -1
}
