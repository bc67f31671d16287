/*
 * Declares the navigation module's listener contracts. HelloMapNaviCallback is what a business
 * caller hears. HLNaviListener receives the car navigation engine's events after the manager has
 * turned them into this module's models. HLParallelRoadListener gets the parallel and elevated
 * road status separately.
 */
package com.cytavel.map.navigator.callback

import com.cytavel.map.navigator.model.HLCalculateRouteResult
import com.cytavel.map.navigator.model.HLLaneInfo
import com.cytavel.map.navigator.model.HLModeCross
import com.cytavel.map.navigator.model.HLNaviCameraInfo
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviCross
import com.cytavel.map.navigator.model.HLNaviInfo
import com.cytavel.map.navigator.model.HLNaviParallelRoadStatus

/** What a caller of HelloMapNavigator hears of its navigation. */
interface HelloMapNaviCallback {
    /**
     * Each method has an empty default body, so an implementer overrides only the events it needs.
     * onInitFailure is called when ride or walk navigation has neither a start nor a known
     * location, and when the drive page's init state is 0.
     */
    fun onInitFailure() {}
    fun onStart() {}
    fun onArrive() {}
    /**
     * onExit is called when the user turns down the disclaimer, and when a finishing drive page is
     * destroyed.
     */
    fun onExit() {}
}

/** The car navigation manager's events, in this module's models. */
interface HLNaviListener {
    fun onInitNaviFailure()
    fun onInitNaviSuccess()
    fun onStartNavi(type: Int)
    fun onTrafficStatusUpdate()
    fun onLocationChange(location: HLNaviCarLocation?)
    fun onGetNavigationText(type: Int, text: String?)
    fun onEndEmulatorNavi()
    fun onArriveDestination()
    /**
     * Two overloads: one carries only the route ids, the other a result with error code, detail
     * and route ids.
     */
    fun onCalculateRouteSuccess(routeIds: IntArray?)
    fun onCalculateRouteSuccess(hlCalculateRouteResult: HLCalculateRouteResult?)
    fun onCalculateRouteFailure(route: HLCalculateRouteResult?)
    fun onReCalculateRouteForYaw()
    fun onArrivedWayPoint(what: Int)
    fun onGpsOpenStatus(enabled: Boolean)
    fun onNaviInfoUpdate(hlNaviInfo: HLNaviInfo?)
    fun updateCameraInfo(stations: Array<HLNaviCameraInfo>?)
    fun updateIntervalCameraInfo(info: HLNaviCameraInfo?, nextInfo: HLNaviCameraInfo?, status: Int)
    fun showCross(cross: HLNaviCross?)
    fun hideCross()
    fun showModeCross(cross: HLModeCross?)
    fun hideModeCross()
    fun showLaneInfo(laneInfo: HLLaneInfo?)
    fun hideLaneInfo()
    fun onPlayRing(type: Int)
    /**
     * A caller that passes only the text gets stopCurrent and clearAll false and volume 1.
     */
    fun ttsPlay(text: String?, stopCurrent: Boolean = false, clearAll: Boolean = false, volume: Int = 1)
}

interface HLParallelRoadListener {
    fun notifyParallelRoad(hlNaviParallelRoadStatus: HLNaviParallelRoadStatus)
}
