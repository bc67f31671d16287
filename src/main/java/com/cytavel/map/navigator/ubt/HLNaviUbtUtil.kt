/*
 * Sends a navigation page's events to HiUBT as point events under the map category. Every call
 * goes through track, which adds this instance's navigation id and the business info last set.
 * When setNaviLoc has supplied a location, track also adds the car's position and speed, then the
 * event's own parameters. ubtNaviPageEntry restarts the clock that ubtNaviPageDestroy reports as
 * the duration.
 */
package com.cytavel.map.navigator.ubt

import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviLocation

/**
 * Tracks what happens on a navigation page. Every event carries the business info set by the
 * page, the navigation's id and, once known, the car's last position.
 */
class HLNaviUbtUtil {
    /**
     * Fixed at construction from the clock, so each instance keeps one id, and two instances made
     * in the same millisecond share it.
     */
    private val naviId = "navi_${System.currentTimeMillis()}"
    private var businessInfo: String = ""
    /**
     * Kept by reference, so a later change to the same object shows up in events sent afterwards.
     */
    private var carLocation: HLNaviCarLocation? = null
    /**
     * Starts at construction and resets on page entry; destroy reports the time since whichever
     * came last, in milliseconds.
     */
    private var startTime = System.currentTimeMillis()

    fun setBusinessInfo(info: String) {
        businessInfo = info
    }

    fun setNaviLoc(location: HLNaviCarLocation?) {
        carLocation = location
    }

    /**
     * Longitude comes first: a point at lat 31.2, lng 121.5 reads "121.5,31.2", and null gives an
     * empty string.
     */
    private fun HLNaviLocation?.text() = this?.let { "${it.lng},${it.lat}" } ?: ""

    private fun track(pointId: String, vararg params: Pair<String, Any?>) {
        val event = BasePointUbtEvent(pointId, CATEGORY)
            .putParam("naviId", naviId)
            .putParam("businessInfo", businessInfo)
        // Without a location, carPos and speed are left out rather than sent empty.
        carLocation?.let { event.putParam("carPos", "${it.lng},${it.lat}").putParam("speed", it.speed) }
        params.forEach { event.putParam(it.first, it.second) }
        HiUBT.getInstance().track(event)
    }

    fun ubtNaviPageEntry(poiId: String?, end: HLNaviLocation?) {
        startTime = System.currentTimeMillis()
        track("navi_page_entry", "poiId" to poiId, "endPos" to end.text())
    }

    fun ubtNaviPageOut() = track("navi_page_out")

    /**
     * For example, entry at 1000 and destroy at 91000 gives a duration of 90000.
     */
    fun ubtNaviPageDestroy() = track("navi_page_destroy", "duration" to System.currentTimeMillis() - startTime)

    fun ubtNaviStop() = track("navi_stop")

    fun ubtNaviArrived() = track("navi_arrived")

    fun ubtNaviYaw() = track("navi_yaw")

    fun ubtNaviGPS(enabled: Boolean) = track("navi_gps", "enabled" to enabled)

    fun ubtNaviBackground(background: Boolean) = track("navi_background", "background" to background)

    fun ubtNaviOverSpeed(overSpeed: Boolean) = track("navi_over_speed", "overSpeed" to overSpeed)

    fun ubtNaviOverviewButtonClick() = track("navi_overview_click")

    fun ubtNaviResetButtonClick() = track("navi_reset_click")

    fun ubtNaviRefreshClick() = track("navi_refresh_click")

    fun ubtNaviRoadClick(selected: Boolean) = track("navi_road_click", "selected" to selected)

    fun ubtNaviBridgeClick(selected: Boolean) = track("navi_bridge_click", "selected" to selected)

    fun ubtNaviRoadExpose(show: Boolean) = track("navi_road_expose", "show" to show)

    fun ubtNaviBridgeExpose(show: Boolean) = track("navi_bridge_expose", "show" to show)

    fun ubtNaviBroadcast(type: Int, mode: Int, msg: String?) =
        track("navi_broadcast", "type" to type, "mode" to mode, "msg" to msg)

    fun ubtNaviCalculateFailure(routeStrategy: Int, errorCode: Int, errorDetail: String) =
        track("navi_calculate_failure", "routeStrategy" to routeStrategy, "errorCode" to errorCode, "errorDetail" to errorDetail)

    /**
     * Length and time arrive as strings, and any parameters the caller leaves out are sent with
     * their defaults.
     */
    fun ubtCalculateRouteSuccess(
        poiId: String?,
        end: HLNaviLocation?,
        routeEnd: HLNaviLocation?,
        allLength: String,
        allTime: String,
        routeIndex: Int = -1,
        requestId: String? = "",
        routeStrategy: Int = 10,
        broadcastMode: Int = 0
    ) = track(
        "navi_calculate_success", "poiId" to poiId, "endPos" to end.text(), "routeEndPos" to routeEnd.text(),
        "allLength" to allLength, "allTime" to allTime, "routeIndex" to routeIndex, "requestId" to requestId,
        "routeStrategy" to routeStrategy, "broadcastMode" to broadcastMode
    )

    companion object {
        const val CATEGORY = "map"
    }
}
