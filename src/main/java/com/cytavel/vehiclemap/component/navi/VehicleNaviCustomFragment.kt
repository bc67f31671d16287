/*
 * Hosts an AMap navigation view in a fragment, asks the engine for drive routes and guidance, and
 * passes engine events to the shared navigation view model and a custom overlay panel.
 * createFragment puts a NaviMapRequest in the arguments bundle, and onViewCreated reads it. The
 * request decides whether the panel and view options are set up, and whether cross and model-cross
 * views may appear. showRoute stores the destinations, way points and strategy, creates the engine
 * and requests a route; a successful calculation calls stopNavigation, which starts guidance.
 * Calls that change views, such as setOption, setViewport, setCarStyle and setMapMode, run through
 * launchWhenResumed, so they only touch views once the fragment is resumed.
 */
package com.cytavel.vehiclemap.component.navi

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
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
import com.amap.api.navi.model.RouteOverlayOptions
import com.amap.api.navi.view.AMapModeCrossOverlay
import com.amap.api.navi.view.OverviewButtonView
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.vehicle.middle.amap.navi.config.BroadcastMode
import com.cytavel.vehicle.middle.amap.navi.util.initMapStyle
import com.cytavel.vehicle.middle.amap.navi.view.NextTurnTipView
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehiclemap.component.navi.mode.NaviMapOption
import com.cytavel.vehiclemap.component.navi.mode.NaviMapRequest
import kotlinx.coroutines.delay

/**
 * Acts as its own AMapNaviListener: initNavi registers this instance on each engine it creates,
 * and onDestroyView removes it again.
 */
open class VehicleNaviCustomFragment : VehicleNaviFragment(), AMapNaviListener {

    /**
     * Set in onViewCreated from the layout and released in onDestroy; getAMap, setOption and
     * setViewport do nothing while it is null.
     */
    private var naviView: AMapNaviView? = null
    /**
     * Replaced on every initNavi call, so it always refers to the most recently created engine.
     */
    private var navi: AMapNavi? = null
    /**
     * Only assigned when the request has a destination, so without one every panel update below is
     * skipped.
     */
    private var customView: VehicleNaviCustomView? = null
    /**
     * When true, onPause pauses the engine and onResume resumes it; stopNavigation sets it and
     * pauseNavigation clears it.
     */
    private var naviStarted = false
    /**
     * Comes from saved state or the arguments bundle; naviType 0 is the only value that allows
     * cross and model-cross views.
     */
    private var request: NaviMapRequest? = null

    private var primaryTurnTipView: NextTurnTipView? = null
    private var secondaryTurnTipView: NextTurnTipView? = null

    /**
     * Runs once at the end of onViewCreated, so it only fires if it was registered before the view
     * was created.
     */
    private var readyCallback: (() -> Unit)? = null
    private var closeClickCallback: (() -> Unit)? = null
    private var settingClickCallback: (() -> Unit)? = null

    /**
     * Kept so that onResume can ask for the same route again.
     */
    private var destinations: List<VehicleNaviLatLng>? = null
    private var wayPoints: List<VehicleNaviLatLng>? = null
    /**
     * 0 counts as "no route requested", and onResume then skips the repeat request.
     */
    private var strategy: Int = 0

    private var resumed = false
    private var isSimpleBroadcast = false

    // Navigation text is only handled while this is 1
    private var naviMode = 2

    /**
     * A 1x1 ARGB_8888 bitmap starts fully transparent, so using it as the passed-route texture
     * draws the travelled part of the route invisibly.
     */
    private val transparentBitmap by lazy {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * Created on first use only; if the navigation view is still null at that moment the lazy
     * value stays null, and showModeCross never draws.
     */
    private val modeCrossOverlay by lazy {
        getNaviView()?.let { AMapModeCrossOverlay(it.context, it.map) }
    }

    /**
     * Keeps the local simple-broadcast flag and the engine's broadcast mode in step.
     */
    private fun applyBroadcastMode(mode: Int) {
        isSimpleBroadcast = mode == BroadcastMode.simple()
        navi?.setBroadcastMode(mode)
    }

    /**
     * Waits until the fragment is resumed before showing the toast, and falls back to a fixed
     * failure message when the engine gives no description.
     */
    private fun showFailureToast(message: String? = null) {
        lifecycleScope.launchWhenResumed {
            context?.let {
                HMUIToast.toast(
                    it,
                    message ?: "导航加载失败，请退出重试"
                )
            }
        }
    }

    /**
     * Each call gets a new engine from createAMapNavi, registers this listener on it and stores
     * it; it returns early while the fragment has no activity.
     */
    private fun initNavi() {
        val app = activity?.application ?: return
        navi = createAMapNavi(app)
        navi?.let {
            it.addAMapNaviListener(this)
            it.setUseInnerVoice(false,true)
        }
        this.setNavi(navi)
    }

    override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo?) {}

    override fun OnUpdateTrafficFacility(infos: Array<AMapNaviTrafficFacilityInfo>?) {}

    protected fun getNaviView(): AMapNaviView? {
        return naviView
    }

    /**
     * Applies the rect to whatever route overlay options the view holds at the time it is resumed,
     * and has no effect if none are set.
     */
    override fun setViewport(rect: Rect) {
        lifecycleScope.launchWhenResumed {
            getNaviView()?.viewOptions?.routeOverlayOptions?.setRect(rect)
        }
    }

    protected fun setNavi(navi: AMapNavi?) {
        this.navi = navi
    }

    protected fun setNaviView(naviView: AMapNaviView?) {
        this.naviView = naviView
    }

    /**
     * Mode 1 turns on naviMode 1 and full broadcast, so spoken text is handled. Any other mode
     * sets naviMode 2 and simple broadcast, and onGetNavigationText then ignores text.
     */
    override fun setOption(option: NaviMapOption) {
        lifecycleScope.launchWhenResumed {
            getNaviView()?.apply {
                setShowMode(option.mode)
                option.viewOptions.also {
                    // The transparent pass-route texture is applied to the caller's options before
                    // they replace the view's options, so later options keep the invisible
                    // travelled route.
                    it.setAfterRouteAutoGray(true)
                    val overlayOption = RouteOverlayOptions().apply {
                        setPassRoute(transparentBitmap)
                    }
                    it.setRouteOverlayOptions(overlayOption)
                }.let {
                    viewOptions = option.viewOptions
                }
                setTrafficLightsVisible(option.trafficLightsVisible)
                if (option.mode == 1) {
                    setNaviMode(1)
                    this@VehicleNaviCustomFragment.naviMode = 1
                } else {
                    this@VehicleNaviCustomFragment.naviMode = 2
                }
            }

            // The panel, the settings row and the close icon share one visibility, taken from
            // option.panel.visible.
            customView?.apply {
                val visibility = if (option.panel.visible) View.VISIBLE else View.INVISIBLE
                customView?.visibility = visibility
                customView?.findViewById<View>(R.id.ll_navi_setting)?.visibility = visibility
                customView?.findViewById<View>(R.id.navi_icon_close)?.visibility = visibility
            }
            val broadcastMode = if (option.mode == 1) {
                BroadcastMode.full()
            } else {
                BroadcastMode.simple()
            }
            applyBroadcastMode(broadcastMode)
        }
    }

    /**
     * Overwrites the stored route inputs and creates a new engine before calculating. The result
     * arrives later through onCalculateRouteSuccess or onCalculateRouteFailure.
     */
    override fun showRoute(
        to: List<VehicleNaviLatLng>,
        wayPoints: List<VehicleNaviLatLng>,
        strategy: Int,
    ) {
        destinations = to
        this.wayPoints = wayPoints
        this.strategy = strategy
        initNavi()
        val result = navi?.calculateDriveRoute(
            to.map { NaviLatLng(it.latitude, it.longitude) },
            wayPoints.map { NaviLatLng(it.latitude, it.longitude) }, strategy
        )
        Log.d("HitchTest1", "VehicleNaviCustomFragment refreshDriveRoute result $result")
    }

    override fun clearNaviState() {}

    override fun setOnRecenterListener(callback: () -> Unit) {
        closeClickCallback = callback
    }

    protected fun getNavi(): AMapNavi? {
        return navi
    }

    /**
     * Moves the overview button up by paddingBottom. The cast requires that button to sit directly
     * in a ConstraintLayout.
     */
    override fun setCarStyle(paddingBottom: Int) {
        lifecycleScope.launchWhenResumed {
            val customView = customView ?: return@launchWhenResumed
            customView.findViewById<OverviewButtonView>(R.id.overviewButton)?.also {
                val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomMargin = paddingBottom
            }
            customView.requestLayout()
        }
    }

    override fun setOnTrafficListener(callback: () -> Unit) {
        readyCallback = callback
    }

    /**
     * Same as setCarStyle, but for the traffic progress bar.
     */
    override fun setMapMode(paddingBottom: Int) {
        lifecycleScope.launchWhenResumed {
            val customView = customView ?: return@launchWhenResumed
            customView.findViewById<TrafficProgressBar>(R.id.trafficProgressBar)?.also {
                val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.bottomMargin = paddingBottom
            }
            customView.requestLayout()
        }
    }

    override fun setOnCompassClickListener(callback: () -> Unit) {
        settingClickCallback = callback
    }

    /**
     * Sets naviStarted so lifecycle pauses and resumes reach the engine, then calls startNavi with
     * type 1.
     */
    override fun stopNavigation() {
        naviStarted = true
        navi?.startNavi(1)
    }

    /**
     * Nothing happens unless an engine exists and the request's naviType is 0.
     */
    override fun hideCross() {
        if (navi == null || request?.naviType != 0) return
        customView?.hideCross()
    }

    override fun hideLaneInfo() {
        customView?.hideLaneInfo()
    }

    override fun hideModeCross() {
        if (request?.naviType != 0 || navi == null) return
        customView?.hideModeCross()
    }

    /**
     * Clears naviStarted, so later onPause and onResume calls leave the engine alone.
     */
    override fun pauseNavigation() {
        naviStarted = false
        navi?.stopNavi()
    }

    override fun resumeNavigation() {
        navi?.pauseNavi()
    }

    override fun clearMap() {
        navi?.resumeNavi()
    }

    override fun getAMap(): AMap? {
        return naviView?.map
    }

    override fun notifyParallelRoad(type: Int) {}

    override fun onArriveDestination() {
        getNaviViewModel().arrival().value = 0
    }

    override fun onArrivedWayPoint(wayID: Int) {
        // The way point index wraps around the request's list: with 3 way points, wayID 4 maps to
        // index 1. If there are no way points, the pair's second value is null.
        getNaviViewModel().wayPoint().value = wayID to (request?.wayPoints?.get(wayID % (request?.wayPoints?.size ?: 1)))
    }

    override fun onCalculateRouteFailure(errorInfoCode: Int) {
        Log.d("HitchTest1", "VehicleNaviCustomFragment onCalculateRouteFailure")
    }

    override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {
        // Route status 1 marks a failure and 0 marks a success, the same convention used for
        // initStatus.
        getNaviViewModel().routeStatus().value = 1
        showFailureToast(result?.errorDescription)
    }

    override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) {
        Log.d("HitchTest1", "VehicleNaviCustomFragment onCalculateRouteSuccess")
        Log.d("NaviTest7", "onCalculateRouteSuccess p0 route id ${result?.routeid?.get(0)}")
        // A successful calculation starts guidance at once through stopNavigation.
        this.stopNavigation()
        getNaviViewModel().routeStatus().value = 0
    }

    override fun onCalculateRouteSuccess(ints: IntArray?) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.vehicle_navi_fragment_layout, container, false)
    }

    /**
     * Tears down the map view, stops the engine and calls the static AMapNavi.destroy before
     * dropping both references.
     */
    override fun onDestroy() {
        super.onDestroy()
        naviView?.onDestroy()
        naviView = null
        navi?.stopNavi()
        AMapNavi.destroy()
        navi = null
        resumed = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches this listener and sends a stop message to TTS, so no further prompts play after
        // the view is gone.
        navi?.removeAMapNaviListener(this)
        context?.also {
            TTSServiceManager.speak(
                it,
                TtsMsg("", stop = true)
            )
        }
    }

    override fun onEndEmulatorNavi() {}

    /**
     * Only handles text in naviMode 1. For type 5 with non-empty text it first sends an empty TTS
     * message. It then speaks any non-empty text at level "high" with an extra argument of 1, and
     * posts every non-null text to the view model.
     */
    override fun onGetNavigationText(type: Int, text: String?) {
        if (naviMode == 1) {
            if (type == 5) {
                if (!text.isNullOrEmpty()) {
                    context?.also {
                        TTSServiceManager.speak(
                            it.applicationContext,
                            TtsMsg("")
                        )
                    }
                }
            }
            context?.also { context ->
                if (text != null) {
                    text.takeIf { it.isNotEmpty() }?.let {
                        TTSServiceManager.speak(
                            context.applicationContext,
                            TtsMsg(it, level = "high"),
                            1
                        )
                    }
                }
            }
            if (text != null) {
                getNaviViewModel().navText().value = text
            }
        }
    }

    override fun onGetNavigationText(text: String?) {}

    override fun onGpsOpenStatus(enable: Boolean) {}

    /**
     * Published as 1 for a weak signal and 0 otherwise.
     */
    override fun onGpsSignalWeak(isWeak: Boolean) {
        getNaviViewModel().gpsSignal().value =
            if (isWeak) 1 else 0
    }

    override fun onInitNaviFailure() {
        getNaviViewModel().initStatus().value = 1
        showFailureToast()
    }

    override fun onInitNaviSuccess() {
        Log.d("HitchTest1", "VehicleNaviCustomFragment onInitNaviSuccess")
        getNaviViewModel().initStatus().value = 0
    }

    /**
     * The position is published only for a non-null location, while the speed display falls back
     * to 0 when the location is null.
     */
    override fun onLocationChange(location: AMapNaviLocation?) {
        if (location != null) {
            getNaviViewModel().location().value =
                VehicleNaviLatLng(location.coord.latitude, location.coord.longitude)
        }
        customView?.refreshSpeed(location?.speed ?: 0f)
    }

    /**
     * The panel refresh needs both an engine and a panel, but the view model receives every
     * update, null included.
     */
    override fun onNaviInfoUpdate(naviinfo: NaviInfo?) {
        Log.d("NaviTest7", "onNaviInfoUpdate")
        naviinfo?.let {
            val navi = getNavi() ?: return@let
            val customView = customView ?: return@let
            customView.refreshNaviInfo(it, navi.naviPath)
        }
        getNaviViewModel().postNaviInfo(naviinfo)
    }

    override fun onNaviRouteNotify(aMapNaviRouteNotifyData: AMapNaviRouteNotifyData?) {}

    /**
     * The map view is paused first; the engine is paused only while guidance is marked as started.
     */
    override fun onPause() {
        super.onPause()
        naviView?.onPause()
        if (naviStarted) {
            navi?.pauseNavi()
        }
        resumed = false
    }

    override fun onPlayRing(sound: Int) {}

    override fun onReCalculateRouteForTrafficJam() {

    }

    override fun onReCalculateRouteForYaw() {}

    /**
     * Resumes the map view and a started engine, then creates a fresh engine and repeats the
     * stored route request when destinations, way points and a non-zero strategy are all present;
     * strategy 0 skips it.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        naviView?.onResume()
        if (naviStarted) {
            navi?.resumeNavi()
        }
        initNavi()
        destinations?.let { toList ->
            wayPoints?.let { wayPoints ->
                strategy.takeIf { it != 0 }?.let { strategy ->
                    showRoute(toList, wayPoints, strategy)
                }
            }
        }
        // Initialise the navigation once more a second after resuming
        lifecycleScope.launchWhenResumed {
            delay(1000)
            initNavi()
        }
    }

    /**
     * The map view saves its state before super, and the request is stored under the same key that
     * onViewCreated reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        naviView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
        outState.putParcelable("KEY_NAVI_MAP_REQUEST", request)
    }

    override fun onServiceAreaUpdate(areas: Array<AMapServiceAreaInfo>?) {}

    /**
     * The engine's navigation type is passed to the view model unchanged.
     */
    override fun onStartNavi(type: Int) {
        getNaviViewModel().startStatus().value = type
    }

    override fun onTrafficStatusUpdate() {

    }

    /**
     * When arguments are present they override the saved request, because they are read second.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("HitchTest1", "VehicleNaviCustomFragment onViewCreated")
        if (savedInstanceState != null) {
            request = savedInstanceState.getParcelable("KEY_NAVI_MAP_REQUEST")
        }
        arguments?.let { bundle ->
            request = bundle.getParcelable("KEY_NAVI_MAP_REQUEST")
        }

        naviView = view.findViewById(R.id.mapNaviView)
        // Show mode 2 is set before any options so the view starts in that mode; setOption can
        // change it later.
        naviView?.setShowMode(2)

        // The panel, the view options and the markers are only set up when the request has a
        // destination.
        if (request?.to != null) {
            customView = view.findViewById(R.id.layout_custom_navi)
            getNaviView()?.apply {
                onCreate(savedInstanceState)
                val options = AMapNaviViewOptions().apply {
                    setLaneInfoShow(false)
                    // Naviation type 1 enables the sensor and, further down, hides the speed
                    // panels and the traffic bar.
                    setSensorEnable(request?.naviType == 1)
                    setRealCrossDisplayShow(true)
                    setSettingMenuEnabled(false)
                    setTrafficBarEnabled(false)
                    setAfterRouteAutoGray(true)
                    // The map re-locks onto the car 3000 ms after the user moves it, because
                    // auto-lock is also enabled.
                    setLockMapDelayed(3000)
                    setAutoLockCar(true)
                    setLayoutVisible(false)
                    setLeaderLineEnabled(Color.RED)
                    setAutoNaviViewNightMode(true)
                    getStartBitmap()?.also { setStartPointBitmap(it) }
                    getEndBitmap()?.also { setEndPointBitmap(it) }
                    getCarBitmap()?.also { setWayPointBitmap(it) }
                    getTurnBitmap()?.also { setCarBitmap(it) }
                    // Builds a separate transparent 1x1 texture for the travelled route, matching
                    // what setOption applies later.
                    val overlayOption = RouteOverlayOptions().apply {
                        setPassRoute(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
                    }
                    setRouteOverlayOptions(overlayOption)
                }
                setViewOptions(options)
                map.mapType = 4
                map.initMapStyle()

                // The settings row starts hidden until setOption makes the panel visible, and its
                // clicks go to the compass callback.
                customView?.findViewById<View>(R.id.ll_navi_setting)?.also {
                    it.visibility = View.INVISIBLE
                    it.setOnClickListener {
                        settingClickCallback?.invoke()
                    }
                }
                setLazyOverviewButtonView(customView?.findViewById<OverviewButtonView>(R.id.overviewButton))
                if (request?.naviType == 1) {
                    customView?.findViewById<View>(R.id.navi_car_speed)?.let {
                        (it.parent as ViewGroup).visibility = View.INVISIBLE
                    }
                    customView?.findViewById<View>(R.id.navi_car_speed_cross)?.let {
                        (it.parent as ViewGroup).visibility = View.INVISIBLE
                    }
                    customView?.findViewById<TrafficProgressBar>(R.id.trafficProgressBar)?.visibility =
                        View.INVISIBLE
                }
            }
        }

        // The engine is created after the view setup, whether or not a destination was given.
        initNavi()
        view.findViewById<View>(R.id.navi_icon_close)?.setOnClickListener {
            closeClickCallback?.invoke()
        }
        readyCallback?.invoke()
    }

    override fun showCross(aMapNaviCross: AMapNaviCross?) {
        // Cross images are only shown for naviType 0 and a non-null cross.
        if (aMapNaviCross == null || request?.naviType != 0) return
        customView?.showCross(aMapNaviCross)
    }

    override fun showLaneInfo(laneInfo: AMapLaneInfo?) {
        if (laneInfo == null) return
        customView?.showLaneInfo(laneInfo)
    }

    override fun showLaneInfo(
        laneInfos: Array<out AMapLaneInfo>?,
        laneBackgroundInfo: ByteArray?,
        laneRecommendedInfo: ByteArray?,
    ) {
    }

    /**
     * Model crosses follow the same naviType 0 rule. The bitmap is built asynchronously and is
     * shown only when the request code is 0.
     */
    override fun showModeCross(modelCross: AMapModelCross?) {
        if (request?.naviType != 0 || modelCross == null) return
        val customView = customView ?: return
        modeCrossOverlay?.createModelCrossBitMap(modelCross.picBuf1) { bitMap, requestCode ->
            if (requestCode == 0) {
                customView.showModeCross(bitMap)
            }
        }
    }

    override fun updateAimlessModeCongestionInfo(info: AimLessModeCongestionInfo?) {}

    override fun updateAimlessModeStatistics(stat: AimLessModeStat?) {}

    override fun updateCameraInfo(cameraInfos: Array<out AMapNaviCameraInfo>?) {}

    override fun updateIntervalCameraInfo(
        start: AMapNaviCameraInfo?,
        end: AMapNaviCameraInfo?,
        status: Int,
    ) {
    }

    companion object {
        /**
         * Stores the request in the arguments bundle under the key that onViewCreated and
         * onSaveInstanceState use.
         */
        fun createFragment(naviMapRequest: NaviMapRequest): VehicleNaviFragment {
            return VehicleNaviCustomFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("KEY_NAVI_MAP_REQUEST", naviMapRequest)
                arguments = bundle
            }
        }
    }
}
