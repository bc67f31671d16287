package com.cytavel.mapcommon.ui.sctx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.SCTXNaviViewOptions
import com.cytavel.majia.R
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.mapcommon.util.VehicleNaviSettingsManager
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment

class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener, ParallelRoadListener, SCTXNaviViewListener {


    companion object {
        const val TAG = "HLTaxiSctxFragment"
        const val REFRESH_INTERVAL_MS = 5000L
        const val CODE_ORDER_ARRIVED = 2184
        const val BIZ_TYPE_WAITING = "1"
    }

    private var endIcon2: BitmapDescriptor? = null

    private var baseRouteIndex: Int = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == 2201) {
            // Waits until resumed before reloading settings, so returning from the settings screen
            // applies them only when the page is visible.
            lifecycleScope.launchWhenResumed {
                activity?.let {
                    val manager = VehicleNaviSettingsManager.get(it.application)
                    val naviSettingModel = manager.fetchSettings(true)
                    setNaviSettingModel(naviSettingModel)
                }
            }
        }
    }

    override fun onGetNavigationText(p0: String?) {
    }

    override fun onEndEmulatorNavi() {
    }

    override fun onArriveDestination() {
    }

    override fun onArrivedWayPoint(index: Int) {
        Log.d(TAG, " onArrivedWayPoint ID ${index} ")
        // Only the first waypoint sets the arrival flag; later indices are just logged.
        if (index == 0) {
            hasArrivedWaypoint = true
            customNaviView?.setIsArrivedWaypoint(hasArrivedWaypoint)
        }
    }

    override fun onAttach(context: Context) {
        // Sends an empty, high-priority, interruptible message before attaching; onDetach sends
        // the same one while a context is still available.
        TTSServiceManager.speak(
            context.applicationContext,
            TtsMsg("", priority = "high", canBeBroke = true),
            1
        )
        super.onAttach(context)

    }

    override fun onCalculateRouteFailure(i: Int) {
    }

    override fun onCalculateRouteFailure(errorResult: AMapCalcRouteResult?) {
        naviUbtUtil?.let {
            it.ubtNaviCalculateFailure(
               if (isOrderReady) 10000 else baseRouteIndex,
                errorResult?.errorCode ?: 0,
                errorResult?.errorDetail ?: ""
            )
        }
    }

    override fun onCalculateRouteSuccess(routeResult: AMapCalcRouteResult?) {
        // A newly calculated route resets waypoint arrival, so the view stops showing it as
        // reached.
        hasArrivedWaypoint = false
        customNaviView?.setIsArrivedWaypoint(hasArrivedWaypoint)
        val position = HLNaviLocation()
        try {
            // The route end is the coordinate at the last waypoint index, falling back to the
            // path's last coordinate. An out-of-range index throws and is caught, leaving the
            // position at 0.0/0.0.
            val endPointIndex: Int? = aMapNavi?.naviPath?.wayPointIndex?.lastOrNull()
            var naviLatLng: NaviLatLng? = endPointIndex?.let { aMapNavi?.naviPath?.coordList?.get(it) }
            if (naviLatLng == null) {
                naviLatLng = aMapNavi?.naviPath?.coordList?.lastOrNull()
            }
            position.lat = naviLatLng?.latitude ?: 0.0
            position.lng = naviLatLng?.longitude ?: 0.0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        naviUbtUtil?.let {
            it.ubtCalculateRouteSuccess(
                currentPoiId,
                naviLocation,
                position,
                aMapNavi?.naviPath?.allLength.toString(),
                aMapNavi?.naviPath?.allTime.toString(),
                -1,
                naviRouteId,
                if (isOrderReady) 10000 else baseRouteIndex,
                broadcastMode
            )
        }
    }

    override fun onCalculateRouteSuccess(ints: IntArray?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return LayoutInflater.from(context?.applicationContext).inflate(R.layout.fragment_vehicle_driver_sctx_map, container, false)
    }

    override fun onDestroy() {
        HLVehicleSelfStudyDriverManager.release()
        // The listener is cleared before the view is destroyed, so teardown cannot call back into
        // this fragment.
        naviView?.setSCTXNaviViewListener(null)
        naviView?.onDestroy()
        passengerIconHolder?.recycle()
        passengerIcon?.recycle()
        mEndPointBitmapDescriptor?.recycle()
        endIcon2?.recycle()
        endIcon?.recycle()
        wayPointStartBitmapDescriptor2?.recycle()
        wayPointEndBitmapDescriptor1?.recycle()
        wayPointEndBitmapDescriptor2?.recycle()
        mPaxMarkerMap.values.forEach {
            it.remove()
            it.destroy()
        }
        mPaxMarkerMap.clear()
        waypointModels?.clear()
        waypointModels = null
        super.onDestroy()
        // Drops any pending arrival message so it does not run after destruction.
        handler.removeMessages(CODE_ORDER_ARRIVED)
    }

    override fun onDestroyView() {
        naviView?.getMap()?.setOnMapLoadedListener(null)
        // Unregisters from navigation here so callbacks stop reaching this fragment once its views
        // are gone.
        aMapNavi?.removeAMapNaviListener(this)
        aMapNavi?.removeParallelRoadListener(this)
        driverRouteManager?.setDriverRouteCallback(null)
        driverRouteManager?.destroy()
        removeBackgroundObserver()
        naviUbtUtil?.ubtNaviPageDestroy()
        naviUbtUtil?.ubtNaviStop()
        super.onDestroyView()
    }

    override fun onDetach() {
        context?.let {
            TTSServiceManager.speak(
                it.applicationContext,
                TtsMsg("", priority = "high", canBeBroke = true),
                1
            )
        }
        super.onDetach()
    }


    override fun onGetNavigationText(type: Int, text: String?) {
        if (cancelFlag.get()) {
            return
        }
        context?.let {
            // 去掉播报文本中含途经点的分段
            val msg = text.takeUnless { t -> t.isNullOrEmpty() }?.let {
                // Only text mentioning a waypoint is rebuilt: it is split on commas and every
                // segment naming a waypoint is dropped, e.g. "A,B途经点,C" becomes "A,C," with a
                // trailing comma kept.
                if (it.contains("途经点") || it.contains("途径点")) {
                    val sb = StringBuffer()
                    val split = it.split(",")
                    for (str in split) {
                        if (str.contains("途经点") || str.contains("途径点")) continue
                        sb.append(str).append(",")
                    }
                    // If nothing is left, or the rebuilt text starts with the "前方," segment, the
                    // whole prompt is skipped and neither spoken nor reported.
                    if (sb.toString().isEmpty() || sb.toString().startsWith("前方,")) {
                        return
                    }
                    sb.toString()
                } else
                    it
            } ?: return
            //播放导航TTS语音播报
            if (naviView?.currentViewMode == 0) {
                TTSServiceManager.speak(it.applicationContext, TtsMsg(msg, priority = "high"), 0)
            } else if (isMuted) {
                //当前已经是静音状态
            } else {
                TTSServiceManager.speak(it.applicationContext, TtsMsg(msg, priority = "high"), 1)
            }
            // Maps the view mode to the reported type: mode 0 gives 1, mode 1 gives 2, and any
            // other or a missing view gives 0.
            val broadcastType =
                naviView?.currentViewMode.takeIf { it == 0 }?.let {
                    1
                } ?: let {
                    naviView?.currentViewMode.takeIf { it == 1 }?.let {
                        2
                    } ?: kotlin.run { 0 }
                }
            // Reporting failures are swallowed so they cannot affect the speech that was already
            // queued.
            try {
                if (isGdNaviEnabled) {
                    naviUbtUtil?.ubtNaviBroadcast(broadcastType, broadcastMode, msg)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onGpsOpenStatus(enabled: Boolean) {
        naviUbtUtil?.ubtNaviGPS(enabled)
    }

    override fun onGpsSignalWeak(p0: Boolean) {
    }

    override fun onInitNaviFailure() {
    }

    override fun onInitNaviSuccess() {
    }



    override fun onLocationChange(location: AMapNaviLocation?) {
        // Stored even when null, while the speed display falls back to 0.
        lastLocation = location
        customNaviView?.refreshSpeed(location?.speed ?: 0f)
        if (location != null) {
            // 车辆定位信息刷新
            val naviCarLocation = HLNaviCarLocation()
            naviCarLocation.lat = location.coord.latitude
            naviCarLocation.lng = location.coord.longitude
            naviCarLocation.speed = location.speed
            naviCarLocation.time = location.time
            naviCarLocation.locationType = location.locationType
            naviCarLocation.curStepIndex = location.curStepIndex
            naviCarLocation.curLinkIndex = location.curLinkIndex
            naviCarLocation.curPointIndex = location.curPointIndex
            naviUbtUtil?.setNaviLoc(naviCarLocation)
            carLocation = naviCarLocation
        }
    }

    override fun onNaviAngleModeChanged(p0: SCTXNaviViewOptions.NaviAngleMode?) {
    }

    /**
     * 主动返回导航上一级，此函数回调后，若意图是执行自定义行为则返回true,若仍需要SDK执行页面关闭操作则返回false
     */
    override fun onNaviBackClick(): Boolean {
        return false
    }

    override fun onNaviInfoUpdate(info: NaviInfo?) {
        if (info == null) return
        // Waypoint and route panels refresh only while navigation exists; updateNaviInfo runs
        // regardless.
        aMapNavi?.let {
            customNaviView?.refreshWaypointInfo(wayPointInfos)
            customNaviView?.refreshNaviInfo(info, it.naviPath)
        }
        updateNaviInfo(info)
    }

    override fun onNaviRouteNotify(p0: AMapNaviRouteNotifyData?) {
    }

    override fun onNaviSettingClick() {
    }

    override fun onNaviViewMapModeChanged(p0: SCTXNaviViewOptions.NaviViewMapMode?) {
    }

    override fun onPlayRing(p0: Int) {
    }

    override fun onNaviViewShowMode(p0: Int) {
    }

    override fun onOverviewButtonClick() {
        naviUbtUtil?.ubtNaviOverviewButtonClick()

    }


    override fun onPause() {
        naviView?.onPause()
        super.onPause()
    }
}
