/*
 * Reports location timing to HuskyAPM as custom log maps. logLocationTime computes how long a
 * location fix took. On its first call only, it also reports reverse-geocode success for that fix
 * through logReGeoTime.
 */
package com.cytavel.mapbundle

import android.os.SystemClock
import com.amap.api.location.AMapLocation
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.publicbundle.logger.Logger
import java.util.HashMap

/**
 * 收集定位时间
 */
object LocationConsumeTimeUtil {
    const val SDK_VERSION = "1.0.0"
    private var firstLocation = true
    private var firstReGeo = true

    fun logEvent(place: String, info: String) {
        // 当前不做处理
    }

    /**
     * startTime must come from SystemClock.elapsedRealtime; for example, a start of 1000 and an
     * end of 1350 gives a locationTime of "350" ms.
     */
    fun logLocationTime(startTime: Long, aMapLocation: AMapLocation) {
        val endTime = SystemClock.elapsedRealtime()
        Logger.log("endTime: $endTime")
        val consumeTime = endTime - startTime
        val map = HashMap<String, String>()
        map["categoryId"] = "AlgorithmMap"
        map["eventId"] = "algorithmMap.location.info"
        map["locationTime"] = "$consumeTime"
        map["isSuccess"] = if (aMapLocation.errorCode == 0) "1" else "0"
        map["sdkVersion"] = SDK_VERSION
        map["locationType"] = "${aMapLocation.locationType}"
        map["isFirst"] = if (firstLocation.not()) "0" else "1"
        map["errorCode"] = "${aMapLocation.errorCode}"//失败时的错误码
        HuskyAPM.saveCustomLog(map)

        Logger.log("Location Type:${aMapLocation.locationType}")

        // The elapsed duration, not a timestamp, is passed on as logReGeoTime's time. The flag is
        // cleared afterwards, so isFirst is "1" only once.
        if (firstLocation) {
            logReGeoTime(consumeTime, aMapLocation)
            firstLocation = false
        }
    }

    fun logReGeoTime(sartTime: Long, aMapLocation: AMapLocation) {
        // A fix counts as a success only when both cityCode and adCode are non-empty.
        val city = aMapLocation.cityCode.length > 0 && aMapLocation.adCode.length > 0
        val map = HashMap<String, String>()
        map["categoryId"] = "AlgorithmMap"
        map["eventId"] = "algorithmMap.reGeo.info"
        map["reGeoTime"] = "$sartTime"
        map["sdkVersion"] = SDK_VERSION
        map["isSuccess"] = if (city) "1" else "0"
        HuskyAPM.saveCustomLog(map)
        firstReGeo = false
    }
}
