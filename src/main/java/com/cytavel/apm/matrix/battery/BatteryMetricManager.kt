package com.cytavel.apm.matrix.battery

import android.content.Context
import android.os.BatteryManager
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.hiubt.event.BasePointUbtEvent

/**
 * Battery metrics of the APM monitor: one snapshot of battery level, temperature, current and the
 * app's received traffic, saved as a HuskyAPM custom log.
 */
class BatteryMetricManager(private val context: Context) {

    companion object {
        const val BATTERY_METRIC_EVENT = "apm_battery_metric"

        /** A fresh event for each report of a failure while reading battery data. */
        val APM_BATTERY_EVENT: BasePointUbtEvent
            get() = BasePointUbtEvent("apm_battery_error", "midware")
    }

    fun record() {
        val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        HuskyAPM.saveCustomLog(
            BATTERY_METRIC_EVENT, mapOf(
                "batteryLeft" to "${getBatteryLeft(batteryManager)}",
                "temperature" to "${getBatteryTemp()}",
                "electricity" to "${getElectricityNow()}",
                "netFlowKB" to "${getNetFlow(context)}"
            )
        )
    }
}
