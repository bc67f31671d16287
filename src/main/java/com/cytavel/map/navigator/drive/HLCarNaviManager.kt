/*
 * Wraps AMap's navigation singleton behind ICarNaviManager. initialize gets the engine and
 * registers this object as its navigation and parallel road listener. The setters pass settings to
 * the engine, and each engine callback is either turned into this module's models and forwarded to
 * the HLNaviListener or ignored. Every engine call goes through the nullable navi, so calls before
 * initialize or after destroy do nothing. An init failure caught in initialize is reported only if
 * the listener was set first.
 */
package com.cytavel.map.navigator.drive

import android.content.Context
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapCarInfo
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviPoi
import com.cytavel.map.navigator.callback.HLNaviListener
import com.cytavel.map.navigator.callback.HLParallelRoadListener
import com.cytavel.map.navigator.interf.ICarNaviManager
import com.cytavel.map.navigator.model.HLBroadcastMode
import com.cytavel.map.navigator.model.HLCalculateRouteResult
import com.cytavel.map.navigator.model.HLCarInfo
import com.cytavel.map.navigator.model.HLLaneInfo
import com.cytavel.map.navigator.model.LaneInfo
import com.cytavel.map.navigator.model.HLModeCross
import com.cytavel.map.navigator.model.HLNaviCameraInfo
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviCross
import com.cytavel.map.navigator.model.HLNaviInfo
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.map.navigator.model.HLNaviParallelRoadStatus
import com.cytavel.map.navigator.model.HLNaviPath
import com.cytavel.map.navigator.model.HelloNaviOption
import com.cytavel.map.navigator.model.HelloNaviPoi

object HLCarNaviManagerFactory {
    /**
     * The application context is passed, so the engine singleton is not given an activity.
     */
    fun create(context: Context): ICarNaviManager = AMapCarNaviManager(context.applicationContext)
}

/** The car navigation on AMap's engine: routes, guidance and its events turned into this module's models. */
internal class AMapCarNaviManager(private val context: Context) : ICarNaviManager, AMapNaviListener, ParallelRoadListener {
    private var navi: AMapNavi? = null
    private var listener: HLNaviListener? = null
    private var roadListener: HLParallelRoadListener? = null
    private var ttsPaused = false

    override fun initialize() {
        // While an engine is held, a second initialize does nothing.
        if (navi != null) return
        try {
            navi = AMapNavi.getInstance(context).also {
                it.setUseInnerVoice(false, true)
                it.addAMapNaviListener(this)
                it.addParallelRoadListener(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            listener?.onInitNaviFailure()
        }
    }

    override fun setNaviUIEventListener(listener: HLNaviListener?) { this.listener = listener }

    override fun setNaviRoadListener(listener: HLParallelRoadListener?) { roadListener = listener }

    override fun setTtsPaused(paused: Boolean, stopCurrent: Boolean) {
        // The flag is kept so that onNaviStart does not start speech while paused. stopCurrent
        // also stops what is being spoken now.
        ttsPaused = paused
        if (paused && stopCurrent) navi?.stopSpeak()
    }

    override fun setDetectEnabled(enabled: Boolean) { navi?.setTrafficStatusUpdateEnabled(enabled) }

    override fun setCarInfo(carInfo: HLCarInfo) {
        // The car type is always "0"; only the plate comes from carInfo.
        navi?.setCarInfo(AMapCarInfo().apply { setCarType("0"); setCarNumber(carInfo.carNumber) })
    }

    override fun setBroadcastMode(mode: HLBroadcastMode) { navi?.setBroadcastMode(mode.code) }

    override fun setEmulatorNaviSpeed(speed: Int) { navi?.setEmulatorNaviSpeed(speed) }

    override fun calculateDriveRoute(start: HelloNaviPoi?, end: HelloNaviPoi?, wayPoints: List<HelloNaviPoi>?, option: HelloNaviOption?) {
        // Without an end no route is calculated. A null start is passed on as null.
        val to = end ?: return
        navi?.calculateDriveRoute(start?.toNaviPoi(), to.toNaviPoi(), wayPoints?.map { it.toNaviPoi() }, getRouteStrategy(option))
    }

    /** AMap's strategy for the preferences (10 = several routes, fastest first, when there is no engine). */
    override fun getRouteStrategy(option: HelloNaviOption?): Int {
        // A null option is replaced by a default HelloNaviOption, whose flags then decide. The
        // fifth flag passed to strategyConvert is always false.
        val o = option ?: HelloNaviOption()
        return navi?.strategyConvert(o.isAvoidCongestion(), o.isAvoidHighway(), o.isAvoidCost(), o.isPrioritiseHighway(), false) ?: 10
    }

    override fun getNaviPath(): HLNaviPath {
        // Without an engine or a path, an empty HLNaviPath is returned. A null coordList gives an
        // empty point list, while length and time are still copied.
        val path = navi?.naviPath ?: return HLNaviPath()
        return HLNaviPath(path.coordList?.map { HLNaviLocation(it.latitude, it.longitude) } ?: emptyList(),
            path.allLength, path.allTime)
    }

    /**
     * Each call builds a new mutable copy, so a caller that changes it does not change the path;
     * the list is never null.
     */
    override fun getRoutePoints(): MutableList<HLNaviLocation>? = getNaviPath().pointList.toMutableList()

    override fun switchParallelRoad(type: Int) { navi?.switchParallelRoad(type) }

    override fun startNavi(type: Int) { navi?.startNavi(type) }

    /**
     * Speech starts only if setTtsPaused has not paused it.
     */
    override fun onNaviStart() { if (!ttsPaused) navi?.startSpeak() }

    override fun stopNavi() { navi?.stopNavi() }

    /**
     * destroy sets navi back to null, so initialize can later get an engine again.
     */
    override fun destroy() {
        navi?.removeAMapNaviListener(this)
        navi = null
        listener = null
        roadListener = null
        AMapNavi.destroy()
    }

    /**
     * A null poiName or poiId becomes an empty string.
     */
    private fun HelloNaviPoi.toNaviPoi() = NaviPoi(poiName ?: "", LatLng(lat, lon), poiId ?: "")

    private fun AMapNaviCameraInfo.toHL() = HLNaviCameraInfo().also {
        it.cameraType = cameraType
        it.cameraSpeed = cameraSpeed
        it.reasonableSpeedInRemainDist = reasonableSpeedInRemainDist
    }

    /**
     * A null result becomes error code 0 with null detail and null route ids.
     */
    private fun AMapCalcRouteResult?.toHL() = HLCalculateRouteResult(this?.errorCode ?: 0, this?.errorDetail, this?.routeid)

    override fun onInitNaviFailure() { listener?.onInitNaviFailure() }
    override fun onInitNaviSuccess() { listener?.onInitNaviSuccess() }
    override fun onStartNavi(type: Int) { listener?.onStartNavi(type) }
    override fun onTrafficStatusUpdate() { listener?.onTrafficStatusUpdate() }
    override fun onLocationChange(location: AMapNaviLocation?) {
        // A null location time becomes 0.
        listener?.onLocationChange(location?.let { l ->
            HLNaviCarLocation().apply { lat = l.coord.latitude; lng = l.coord.longitude; speed = l.speed; bearing = l.bearing; time = l.time ?: 0L }
        })
    }
    override fun onGetNavigationText(type: Int, text: String?) { listener?.onGetNavigationText(type, text) }
    /**
     * The callbacks with empty bodies, such as this text overload, are not passed on; text reaches
     * the listener only through the typed overload above.
     */
    override fun onGetNavigationText(text: String?) {}
    override fun onEndEmulatorNavi() { listener?.onEndEmulatorNavi() }
    override fun onArriveDestination() { listener?.onArriveDestination() }
    /**
     * A bare error code is not forwarded. Failures reach the listener only through the
     * AMapCalcRouteResult overload further down.
     */
    override fun onCalculateRouteFailure(errorCode: Int) {}
    override fun onReCalculateRouteForYaw() { listener?.onReCalculateRouteForYaw() }
    override fun onReCalculateRouteForTrafficJam() {}
    override fun onArrivedWayPoint(wayId: Int) { listener?.onArrivedWayPoint(wayId) }
    override fun onGpsOpenStatus(enabled: Boolean) { listener?.onGpsOpenStatus(enabled) }
    override fun onNaviInfoUpdate(info: NaviInfo?) {
        listener?.onNaviInfoUpdate(info?.let { i ->
            HLNaviInfo().apply {
                iconType = i.iconType; curStepRetainDistance = i.curStepRetainDistance; pathRetainDistance = i.pathRetainDistance
                pathRetainTime = i.pathRetainTime; currentRoadName = i.currentRoadName; nextRoadName = i.nextRoadName
            }
        })
    }
    override fun updateCameraInfo(infos: Array<out AMapNaviCameraInfo>?) {
        listener?.updateCameraInfo(infos?.map { it.toHL() }?.toTypedArray())
    }
    override fun updateIntervalCameraInfo(info: AMapNaviCameraInfo?, next: AMapNaviCameraInfo?, status: Int) {
        listener?.updateIntervalCameraInfo(info?.toHL(), next?.toHL(), status)
    }
    override fun onServiceAreaUpdate(infos: Array<out AMapServiceAreaInfo>?) {}
    override fun showCross(cross: AMapNaviCross?) { listener?.showCross(cross?.let { HLNaviCross(it.bitmap) }) }
    override fun hideCross() { listener?.hideCross() }
    override fun showModeCross(cross: AMapModelCross?) { listener?.showModeCross(cross?.let { HLModeCross(it.picBuf1) }) }
    override fun hideModeCross() { listener?.hideModeCross() }
    /**
     * Only the single AMapLaneInfo overload is forwarded; the array form with images is ignored.
     */
    override fun showLaneInfo(infos: Array<out AMapLaneInfo>?, background: ByteArray?, recommended: ByteArray?) {}
    override fun showLaneInfo(info: AMapLaneInfo?) {
        listener?.showLaneInfo(info?.let { HLLaneInfo(LaneInfo().apply { backLane = it.backgroundLane; frontLane = it.frontLane; laneCount = it.laneCount }) })
    }
    override fun hideLaneInfo() { listener?.hideLaneInfo() }
    override fun onCalculateRouteSuccess(ids: IntArray?) { listener?.onCalculateRouteSuccess(ids) }
    /**
     * The int form is ignored; the status object overload at the end forwards.
     */
    override fun notifyParallelRoad(type: Int) {}
    override fun OnUpdateTrafficFacility(infos: Array<out AMapNaviTrafficFacilityInfo>?) {}
    override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo?) {}
    override fun updateAimlessModeStatistics(stat: AimLessModeStat?) {}
    override fun updateAimlessModeCongestionInfo(info: AimLessModeCongestionInfo?) {}
    override fun onPlayRing(type: Int) { listener?.onPlayRing(type) }
    override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) { listener?.onCalculateRouteSuccess(result.toHL()) }
    override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) { listener?.onCalculateRouteFailure(result.toHL()) }
    override fun onNaviRouteNotify(data: AMapNaviRouteNotifyData?) {}
    override fun onGpsSignalWeak(weak: Boolean) {}
    override fun notifyParallelRoad(status: AMapNaviParallelRoadStatus?) {
        // A null status is dropped, not forwarded.
        status ?: return
        // Two flags are passed on: parallel road status and elevated road status.
        roadListener?.notifyParallelRoad(HLNaviParallelRoadStatus(status.getmParallelRoadStatusFlag(), status.getmElevatedRoadStatusFlag()))
    }
}
