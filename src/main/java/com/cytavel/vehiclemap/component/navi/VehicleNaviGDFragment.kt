/*
 * Hosts a navigation screen built on the AMap navigation SDK. It reads a NaviMapRequest from its
 * arguments or saved state, sets up the AMapNaviView and a custom overlay, then creates the
 * AMapNavi engine and registers itself as that engine's listener. Engine callbacks drive the flow:
 * a successful init starts a drive or walk route calculation chosen by naviType, and a successful
 * calculation starts navigation. Later callbacks push arrival, way-point, location, GPS, status
 * and guidance text into the shared navi view model and the overlay. Calls that change layout wait
 * until the fragment is resumed.
 */
package com.cytavel.vehiclemap.component.navi

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewOptions
import com.amap.api.navi.model.AMapCalcRouteResult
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
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.navi.view.AMapModeCrossOverlay
import com.amap.api.navi.view.OverviewButtonView
import com.cytavel.majia.R
import com.cytavel.vehicle.middle.amap.navi.custom.EcoDriverSCTXCustomView
import com.cytavel.vehicle.middle.amap.navi.util.dpToPx
import com.cytavel.vehicle.middle.amap.navi.util.initMapStyle
import com.cytavel.vehicle.middle.amap.navi.view.NextTurnTipView
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehiclemap.component.navi.mode.NaviMapRequest

class VehicleNaviGDFragment : VehicleNaviFragment(), AMapNaviListener {

    /**
     * Set in onViewCreated and cleared in onDestroy; every lifecycle forward and overlay call uses
     * it null-safely.
     */
    private var mapNaviView: AMapNaviView? = null
    /**
     * Engine instance, created whether or not the request is usable; it is stopped and destroyed
     * in onDestroy.
     */
    private var navi: AMapNavi? = null
    private var customView: EcoDriverSCTXCustomView? = null
    /**
     * Parcelable request restored in onViewCreated and written back in onSaveInstanceState under
     * the same key that newInstance uses.
     */
    private var request: NaviMapRequest? = null
    /**
     * The normal and the cross-view next-turn icons; onNaviInfoUpdate sets both to the same
     * bitmap.
     */
    private var turnTipView: NextTurnTipView? = null
    private var crossTurnTipView: NextTurnTipView? = null

    /**
     * Built on first access from the map view's context and map, then kept by lazy; used only by
     * showModeCross.
     */
    private val modeCrossView by lazy {
        mapNaviView?.run {
            AMapModeCrossOverlay(context, map)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.vehicle_custom_navi_fragment, container, false)
    }

    /**
     * Arguments are read after saved state, so a request found in arguments replaces the restored
     * one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            request = getParcelable("KEY_NAVI_MAP_REQUEST")
        }
        arguments?.run {
            request = getParcelable("KEY_NAVI_MAP_REQUEST")
        }
        mapNaviView = view.findViewById(R.id.mapNaviView)
        val currentRequest = request
        // View setup needs both a request and a destination list; without them the overlay and
        // turn views stay null, but the engine below is still created.
        if (currentRequest != null && currentRequest.to != null) {
            customView = view.findViewById(R.id.layout_custom_navi)
            mapNaviView?.let {
                // The map view must get onCreate before options and map settings are applied.
                it.onCreate(savedInstanceState)
                it.setViewOptions(AMapNaviViewOptions().apply {
                    isLaneInfoShow = false
                    // Sensor use is enabled only for naviType 1, the type that onInitNaviSuccess
                    // routes as a walk.
                    setSensorEnable(currentRequest.naviType == 1)
                    isRealCrossDisplayShow = true
                    isSettingMenuEnabled = false
                    isTrafficBarEnabled = false
                    setAfterRouteAutoGray(true)
                    lockMapDelayed = 3000
                    isAutoLockCar = true
                    isLayoutVisible = false
                    setLeaderLineEnabled(Color.RED)
                    isAutoNaviViewNightMode = true
                    // Each custom marker bitmap is applied only when its getter returns non-null,
                    // so the SDK default stays otherwise.
                    getStartBitmap()?.run { setStartPointBitmap(this) }
                    getEndBitmap()?.run { setEndPointBitmap(this) }
                    getWayPointBitmap()?.run { setWayPointBitmap(this) }
                    getCarBitmap()?.run { setCarBitmap(this) }
                })
                it.map.mapType = 4
                it.map.initMapStyle()
                customView?.run {
                    findViewById<View>(R.id.ll_navi_setting)?.run {
                        visibility = View.INVISIBLE
                    }
                }
                it.setLazyOverviewButtonView(customView?.findViewById(R.id.overviewButton))
                // Walk navigation hides the containers of both speed widgets and the traffic
                // progress bar.
                if (currentRequest.naviType == 1) {
                    customView?.run {
                        findViewById<View>(R.id.navi_car_speed)?.run {
                            parent.run {
                                (this as ViewGroup).visibility = View.INVISIBLE
                            }
                        }
                    }
                    customView?.run {
                        findViewById<View>(R.id.navi_car_speed_cross)?.run {
                            parent.run {
                                (this as ViewGroup).visibility = View.INVISIBLE
                            }
                        }
                    }
                    customView?.run {
                        findViewById<View>(R.id.trafficProgressBar)?.run {
                            visibility = View.INVISIBLE
                        }
                    }
                }
                turnTipView = customView?.findViewById(R.id.icon_next_turn_tip)
                crossTurnTipView = customView?.findViewById(R.id.icon_next_turn_tip_cross)
            }
        }
        // The listener is added here and removed in onDestroyView, so callbacks reach this
        // fragment only while its view exists.
        activity?.run {
            navi = createAMapNavi(application)?.also {
                it.addAMapNaviListener(this@VehicleNaviGDFragment)
                it.setUseInnerVoice(false, true)
            }
        }
    }

    /**
     * Saves the request after the map view's own state, so a recreated fragment can rebuild the
     * same route.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mapNaviView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
        outState.putParcelable("KEY_NAVI_MAP_REQUEST", request)
    }

    override fun onResume() {
        super.onResume()
        mapNaviView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapNaviView?.onPause()
    }

    /**
     * Navigation is stopped on the instance before the SDK-wide AMapNavi.destroy() call.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapNaviView?.onDestroy()
        mapNaviView = null
        navi?.stopNavi()
        AMapNavi.destroy()
        navi = null
    }

    /**
     * A TtsMsg with nativeModel = true is sent when the view goes away.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        navi?.removeAMapNaviListener(this@VehicleNaviGDFragment)
        context?.let {
            TTSServiceManager.speak(it, TtsMsg("", nativeModel = true))
        }
    }

    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfo: AMapNaviTrafficFacilityInfo) {

    }

    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfos: Array<AMapNaviTrafficFacilityInfo?>) {

    }

    /**
     * Arrival is reported to observers as the value 0.
     */
    override fun onArriveDestination() {
        getNaviViewModel().arrival().value = 0
    }

    /**
     * Posts the way-point id paired with the matching request way-point; the index wraps with
     * modulo, e.g. wayID 3 with 2 way-points picks index 1. The pair's second value is null when
     * the request or its way-points are null.
     */
    override fun onArrivedWayPoint(wayID: Int) {
        getNaviViewModel().wayPoint().value = wayID to request?.run {
            wayPoints?.let { it[wayID % it.size] }
        }
    }

    override fun onCalculateRouteFailure(errorCode: Int) {

    }

    /**
     * routeStatus uses 1 for failure and 0 for success (set in onCalculateRouteSuccess).
     */
    override fun onCalculateRouteFailure(aMapCalcRouteResult: AMapCalcRouteResult?) {

        getNaviViewModel().routeStatus().value = 1
        showFailureToast(aMapCalcRouteResult?.errorDescription)
    }

    /**
     * Navigation starts as soon as any route is calculated, before observers see routeStatus 0.
     */
    override fun onCalculateRouteSuccess(aMapCalcRouteResult: AMapCalcRouteResult?) {
        startNavigation()
        getNaviViewModel().routeStatus().value = 0
    }

    override fun onCalculateRouteSuccess(ints: IntArray?) {

    }

    override fun onEndEmulatorNavi() {
    }

    /**
     * Any non-empty text is spoken at high priority with an extra argument of 1. For type 5, a
     * TtsMsg with empty text is sent first. Any non-null text, even empty, is posted to navText.
     */
    override fun onGetNavigationText(type: Int, text: String?) {
        if (type == 5 && text?.isNotEmpty() == true) {
            context?.let {
                TTSServiceManager.speak(it.applicationContext, TtsMsg(""))
            }
        }
        context?.let {
            text?.run {
                if (isEmpty()) null else this
            }?.let { speech ->
                TTSServiceManager.speak(
                    it.applicationContext,
                    TtsMsg(speech, priority = "high"),
                    1
                )
            }
        }
        text?.let {
            getNaviViewModel().navText().value = text
        }
    }

    override fun onGetNavigationText(text: String?) {
    }

    override fun onGpsOpenStatus(enabled: Boolean) {

    }

    /**
     * Maps a weak signal to 1 and a normal one to 0.
     */
    override fun onGpsSignalWeak(boolean: Boolean) {
        getNaviViewModel().gpsSignal().value = if (boolean) 1 else 0
    }

    /**
     * initStatus mirrors routeStatus: 1 for failure, 0 for success.
     */
    override fun onInitNaviFailure() {

        getNaviViewModel().initStatus().value = 1
        showFailureToast()
    }

    /**
     * Route calculation starts only here, after the engine has initialised. initStatus is set to 0
     * even when the request is null or has an unknown naviType, in which case no route is
     * calculated.
     */
    override fun onInitNaviSuccess() {
        navi?.run {
            when (request?.naviType) {
                0 -> {
                    request?.run {
                        // Passes all destination points, the way-points and the request's
                        // starategy, each converted to NaviLatLng.
                        calculateDriveRoute(to?.map { latLng ->
                            latLng.run {
                                NaviLatLng(
                                    latitude,
                                    longitude
                                )
                            }
                        }, wayPoints?.map { latLng ->
                            latLng.run {
                                NaviLatLng(
                                    latitude,
                                    longitude
                                )
                            }
                        }, starategy)
                    }
                }
                1 -> {
                    // Walk routing uses only the first destination point, and an empty list skips
                    // the calculation.
                    request?.to?.run {
                        if (this.isNotEmpty()) this else null
                    }?.let {
                        calculateWalkRoute(NaviLatLng(it[0].latitude, it[0].longitude))
                    }
                }
                else -> {}
            }
        }
        getNaviViewModel().initStatus().value = 0
    }

    override fun updateCameraInfo(aMapNaviCameraInfos: Array<AMapNaviCameraInfo>?) {

    }

    override fun onServiceAreaUpdate(aMapServiceAreaInfos: Array<AMapServiceAreaInfo?>?) {

    }

    override fun onStartNavi(type: Int) {
        getNaviViewModel().startStatus().value = type
    }

    /**
     * Junction images are shown only for naviType 0 navigation.
     */
    override fun showCross(aMapNaviCross: AMapNaviCross?) {
        aMapNaviCross?.run {
            request?.run {
                if (naviType == 0) {
                    customView?.showCross(aMapNaviCross)
                }
            }
        }
    }

    override fun hideCross() {
        navi?.run {
            request?.run {
                if (naviType == 0) {
                    customView?.hideCross(navi!!)
                }
            }
        }
    }

    override fun showLaneInfo(laneInfo: AMapLaneInfo?) {
        laneInfo?.run {
            customView?.showLaneInfo(laneInfo)
        }
    }

    override fun showLaneInfo(laneInfos: Array<AMapLaneInfo?>?, laneBackgroundInfo: ByteArray?, laneRecommendedInfo: ByteArray?) {

    }

    override fun hideLaneInfo() {
        customView?.hideLaneInfo()
    }

    /**
     * The 3D cross picture in picBuf1 is rendered to a bitmap by the overlay helper, and the
     * overlay shows it only when the callback state is 0.
     */
    override fun showModeCross(aMapModelCross: AMapModelCross?) {
        request?.run {
            if (naviType == 0) {
                aMapModelCross?.run {
                    customView?.run {
                        modeCrossView?.createModelCrossBitMap(picBuf1) { bitmap, state ->
                            if (state == 0) {
                                showModeCross(bitmap)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun hideModeCross() {
        request?.run {
            if (naviType == 0) {
                navi?.run {
                    customView?.hideModeCross(navi!!)
                }
            }
        }
    }

    /**
     * The overlay update and icon swap run only when both the engine and the info are present;
     * postNaviInfo runs every time, even for null info.
     */
    override fun onNaviInfoUpdate(info: NaviInfo?) {
        navi?.run {
            info?.run {
                customView?.onNaviInfoUpdate(info, navi!!)
                // When iconType is 0 and the engine type is 1, both next-turn views get the walk
                // drawable instead.
                if (info.iconType == 0 && navi!!.engineType == 1) {
                    BitmapFactory.decodeResource(resources, R.drawable.vehicle_map_turn_walk)?.run {
                        turnTipView?.setIconBitmap(this)
                        crossTurnTipView?.setIconBitmap(this)
                    }
                }
            }
        }
        getNaviViewModel().postNaviInfo(info)
    }

    override fun updateIntervalCameraInfo(start: AMapNaviCameraInfo?, end: AMapNaviCameraInfo?, status: Int) {

    }

    override fun notifyParallelRoad(type: Int) {

    }

    override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat?) {

    }

    override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo?) {

    }

    override fun onPlayRing(type: Int) {

    }

    override fun onReCalculateRouteForYaw() {

    }

    override fun onReCalculateRouteForTrafficJam() {

    }

    /**
     * Converts the SDK location into VehicleNaviLatLng before posting it.
     */
    override fun onLocationChange(aMapNaviLocation: AMapNaviLocation?) {
        aMapNaviLocation?.run {
            getNaviViewModel().location().value = VehicleNaviLatLng(coord.latitude, coord.longitude)
        }
    }

    override fun onNaviRouteNotify(aMapNaviRouteNotifyData: AMapNaviRouteNotifyData?) {

    }

    override fun onTrafficStatusUpdate() {

    }

    override fun resumeNavigation() {
        navi?.run {
            resumeNavi()
        }
    }

    override fun clearNaviState() {

    }

    /**
     * launchWhenResumed holds the margin change until the fragment is resumed, when the overlay
     * views exist.
     */
    override fun trafficProgressBarMarginBottom(margin: Int) {
        lifecycleScope.launchWhenResumed {
            customView?.run {
                findViewById<TrafficProgressBar>(R.id.trafficProgressBar)?.run {
                    (layoutParams as RelativeLayout.LayoutParams).bottomMargin = margin
                }
                requestLayout()
            }
        }
    }

    /**
     * The traffic bar is placed 80.dpToPx() above the overview button's bottom margin, so the two
     * widgets keep a fixed gap.
     */
    override fun overviewButtonMarginBottom(margin: Int) {
        lifecycleScope.launchWhenResumed {
            customView?.run {
                findViewById<OverviewButtonView>(R.id.overviewButton)?.run {
                    (layoutParams as RelativeLayout.LayoutParams).bottomMargin = margin
                }
                findViewById<TrafficProgressBar>(R.id.trafficProgressBar)?.run {
                    (layoutParams as RelativeLayout.LayoutParams).bottomMargin = margin + 80.dpToPx()
                }
                requestLayout()
            }
        }
    }

    /**
     * Sets the rectangle in the route overlay options of the current view options so the route
     * fits that area.
     */
    override fun rectNaviMap(rect: Rect) {
        lifecycleScope.launchWhenResumed {
            mapNaviView?.run {
                viewOptions?.run {
                    routeOverlayOptions?.run {
                        setRect(rect)
                    }
                }
            }
        }
    }

    /**
     * Called by onCalculateRouteSuccess as well as from outside; it is a no-op while the engine is
     * null.
     */
    override fun startNavigation() {
        navi?.run {
            startNavi(1)
        }
    }

    override fun stopNavigation() {
        navi?.run {
            stopNavi()
        }
    }

    override fun pauseNavigation() {
        navi?.run {
            pauseNavi()
        }
    }

    /**
     * Waits until the fragment is resumed, so requireContext runs while the fragment is attached,
     * then calls the base class's two-argument overload.
     */
    private fun showFailureToast(message: String? = null) {
        lifecycleScope.launchWhenResumed {
            showFailureToast(requireContext(), message)
        }
    }

    companion object {

        /**
         * Stores the request under the key that onViewCreated reads, so the fragment can rebuild
         * after recreation.
         */
        fun newInstance(naviMapRequest: NaviMapRequest): VehicleNaviFragment {
            return VehicleNaviGDFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("KEY_NAVI_MAP_REQUEST", naviMapRequest)
                }
            }
        }
    }
}
