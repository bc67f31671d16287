package com.cytavel.map.splash

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.mapbundle.LocationManager

/**
 * 信息采集组件: after the first fix, samples the current location every [start]'s interval
 * seconds for the given duration, and reports the samples in batches.
 */
object HLMapSplash {
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val samples = ArrayList<String>()
    private var endTime = 0L

    /**
     * @param durationMs how long to sample
     * @param batchSize samples per report
     * @param intervalSeconds seconds between samples
     */
    fun start(context: Context?, durationMs: Long, batchSize: Int, intervalSeconds: Int) {
        if (endTime != 0L) {
            return
        }
        endTime = System.currentTimeMillis() + durationMs
        handler.post(object : Runnable {
            override fun run() {
                val latLng = LocationManager.getInstance().currentLatLng
                samples.add("${latLng.longitude},${latLng.latitude},${System.currentTimeMillis()}")
                val finished = System.currentTimeMillis() >= endTime
                if (samples.size >= batchSize || finished) {
                    HiUBT.getInstance().track(BasePointUbtEvent("map_location_collect", "Platform")
                        .putString("points", samples.joinToString(";")))
                    samples.clear()
                }
                if (!finished) {
                    handler.postDelayed(this, intervalSeconds * 1000L)
                }
            }
        })
    }
}
