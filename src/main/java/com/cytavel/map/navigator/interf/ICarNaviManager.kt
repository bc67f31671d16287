/*
 * Declares the navigation engine as the drive page uses it: set it up, attach the UI and
 * parallel-road listeners, and set voice, detection, car and broadcast options. It then calculates
 * a route from a nullable start, end and way points with route preferences, reads back the
 * resulting path and points, and starts, stops and destroys guidance.
 */
package com.cytavel.map.navigator.interf

import com.cytavel.map.navigator.callback.HLNaviListener
import com.cytavel.map.navigator.callback.HLParallelRoadListener
import com.cytavel.map.navigator.model.HLBroadcastMode
import com.cytavel.map.navigator.model.HLCarInfo
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.map.navigator.model.HLNaviPath
import com.cytavel.map.navigator.model.HelloNaviOption
import com.cytavel.map.navigator.model.HelloNaviPoi

/** A car navigation engine as the drive page uses it. */
interface ICarNaviManager {
    fun initialize()
    fun setNaviUIEventListener(listener: HLNaviListener?)
    fun setNaviRoadListener(listener: HLParallelRoadListener?)
    fun setTtsPaused(paused: Boolean, stopCurrent: Boolean)
    fun setDetectEnabled(enabled: Boolean)
    fun setCarInfo(carInfo: HLCarInfo)
    fun setBroadcastMode(mode: HLBroadcastMode)
    fun setEmulatorNaviSpeed(speed: Int)
    fun calculateDriveRoute(start: HelloNaviPoi?, end: HelloNaviPoi?, wayPoints: List<HelloNaviPoi>?, option: HelloNaviOption?)
    /**
     * Turns route preferences into the engine's integer strategy code, and accepts a null option.
     */
    fun getRouteStrategy(option: HelloNaviOption?): Int
    fun getNaviPath(): HLNaviPath
    fun getRoutePoints(): MutableList<HLNaviLocation>?
    fun switchParallelRoad(type: Int)
    fun startNavi(type: Int)
    fun onNaviStart()
    fun stopNavi()
    fun destroy()
}
