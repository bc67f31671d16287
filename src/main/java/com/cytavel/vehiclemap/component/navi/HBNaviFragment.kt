/*
 * Hosts an AMap navigation view and turns the navigation SDK's listener callbacks into updates on
 * the navi view model, the custom overlay panel and text-to-speech. A caller first gets a route
 * through showRoute; its success callback starts guidance. setOption then switches between a
 * guided mode, which uses the SDK's day or night styling, speaks prompts and recalculates the
 * route, and a plain mode with the custom map style. onPause removes the listener and onResume
 * adds it again, or replays the remembered route. Cross pictures are shown only while the saved or
 * default request has naviType 0.
 */
package com.cytavel.vehiclemap.component.navi

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CustomMapStyleOptions
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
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
import com.cytavel.majia.R
import com.cytavel.ui.widget.HMUIToast
import com.cytavel.vehicle.middle.amap.navi.config.BroadcastMode
import com.cytavel.vehicle.middle.amap.navi.view.TrafficProgressBar
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehiclemap.component.navi.mode.NaviMapOption
import com.cytavel.vehiclemap.component.navi.mode.NaviMapRequest
import com.cytavel.vehiclemap.util.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class HBNaviFragment : VehicleNaviFragment(), AMapNaviListener {
    private var naviView: AMapNaviView? = null
    protected var navi: AMapNavi? = null
    private var customView: VehicleNaviCustomView? = null
    /**
     * Set true by stopNavigation and false by pauseNavigation; onPause and onResume pause or
     * resume guidance only while it is true.
     */
    private var naviRunning = false
    private var request: NaviMapRequest? = null
    private var routeCallback: (() -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null
    private var stopCallback: (() -> Unit)? = null
    /**
     * Kept by showRoute together with wayPointList and routeStrategy so that onResume can
     * calculate the same route again.
     */
    private var toPoints: List<VehicleNaviLatLng>? = null
    private var wayPointList: List<VehicleNaviLatLng>? = null
    private var routeStrategy = 0
    private var resumed = false
    /**
     * True only after the last setBroadcastMode call passed BroadcastMode.DEFAULT.
     */
    private var broadcastDefault = false
    /**
     * Bundle from onViewCreated, later handed to AMapNaviView.reInit by startNavigation; it is
     * null on a first start.
     */
    private var savedState: Bundle? = null
    /**
     * Built on first access from the current naviView; if naviView is still null at that moment,
     * the lazy value stays null for the fragment's lifetime and showModeCross does nothing.
     */
    private val modeCrossOverlay by lazy {
        naviView?.let {
            AMapModeCrossOverlay(
                it.context,
                it.map
            )
        }
    }
    /**
     * Only 1 or 2: setOption stores 1 for option mode 1 and 2 otherwise. Spoken prompts and the
     * reset button act only while it is 1.
     */
    private var showMode = 2
    private val transparentBitmap by lazy { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) }

    /**
     * Deferred until the fragment is resumed, so a failure reported while in the background still
     * shows; a null message falls back to the fixed default text.
     */
    private fun showFailureToast(msg: String? = null) {
        lifecycleScope.launchWhenResumed {
            context?.run {
                HMUIToast.toast(this, msg ?: "导航加载失败，请退出重试")
            }
        }
    }

    /**
     * Does nothing without an attached context or with a null voice; the message goes out at
     * "high" priority through the application context.
     */
    fun ttsPlay(voice: String?, stop: Boolean = false, consecutive: Boolean = false, volume: Int = 1) {
        val context = context ?: return
        voice ?: return
        TTSServiceManager.play(context.applicationContext, TtsMsg(voice, null, "high", stop, consecutive), volume)
    }

    /**
     * Bails out when the fragment is detached. The SDK's own voice is turned off, so spoken
     * guidance arrives through onGetNavigationText and is played by TTSServiceManager instead.
     */
    private fun initNavi() {
        activity ?: return
        navi = createAMapNavi(activity!!.application)?.also {
            Log.d("HitchSctxTest" , " addAMapNaviListener ")
            it.addAMapNaviListener(this)
            it.setUseInnerVoice(false, true)
        }
    }

    companion object {
        const val STYLE_ID = "7c434ea8bee729d7e31331db9253f396"
        const val MODE_DEFAULT = 0
        const val MODE_OVERVIEW = 1
        const val MODE_FOLLOW = 2
    }

    /**
     * Acts only in guided mode (showMode 1); there it sets show mode 1 on the view again. The
     * non-null assertion throws if the view has no mapNaviView.
     */
    private fun resetNaviView() {
        if (showMode == 1) {
            view?.findViewById<AMapNaviView>(R.id.mapNaviView)!!
                .setShowMode(1)
        }
    }

    override fun OnUpdateTrafficFacility(info: AMapNaviTrafficFacilityInfo?) {
    }

    override fun OnUpdateTrafficFacility(infos: Array<out AMapNaviTrafficFacilityInfo>?) {
    }

    /**
     * Deferred until resumed, and applied to the route overlay options of the view as it is at
     * that moment.
     */
    override fun setViewport(rect: Rect) {
        lifecycleScope.launchWhenResumed {
            naviView?.viewOptions?.routeOverlayOptions?.setRect(rect)
        }
    }

    override fun clearNaviState() {

    }

    /**
     * The whole body waits for the resumed state, so settings made while paused are applied on the
     * next resume, in call order.
     */
    override fun setOption(option: NaviMapOption) {
        lifecycleScope.launchWhenResumed {
            naviView?.apply {
                setShowMode(option.mode)
                option.viewOptions.isAfterRouteAutoGray = true
                // Mode 1 is the guided mode: the custom style is disabled, so the night setting
                // below takes effect; nightMode 0 is automatic, 1 forces day and 2 forces night.
                if (option.mode == 1) {
                    map?.setCustomMapStyle(CustomMapStyleOptions().setEnable(false))
                    when (option.nightMode) {
                        0 -> option.viewOptions.setAutoNaviViewNightMode(
                            true
                        )
                        1 -> option.viewOptions.isNaviNight = false
                        2 -> option.viewOptions.isNaviNight = true
                    }
                    option.viewOptions.isAutoChangeZoom = option.autoChangeZoom
                    this@HBNaviFragment.setBroadcastMode(option.broadcastMode)
                    setNaviMode(option.naviMode)

                } else {
                    map?.setCustomMapStyle(
                        CustomMapStyleOptions().setStyleId(STYLE_ID).setEnable(true)
                    )
                    this@HBNaviFragment.setBroadcastMode(BroadcastMode.DEFAULT)
                }
                // The route overlay options are copied into the current view options before the
                // whole options object is replaced by option.viewOptions.
                viewOptions.routeOverlayOptions = option.viewOptions.routeOverlayOptions
                viewOptions = option.viewOptions
                setTrafficLightsVisible(option.trafficLightsVisible)
                this@HBNaviFragment.showMode = if (option.mode == 1) {
                    1
                } else {
                    2
                }
            }
            // INVISIBLE rather than GONE keeps the panel's space in the layout, so margins set by
            // setCarStyle still place the other widgets.
            customView?.run {
                if (option.panel.visible) {
                    visibility = View.VISIBLE
                    findViewById<View>(R.id.ll_navi_setting)?.visibility = View.VISIBLE
                    findViewById<View>(R.id.navi_icon_close)?.visibility = View.VISIBLE
                } else {
                    visibility = View.INVISIBLE
                    findViewById<View>(R.id.ll_navi_setting)?.visibility = View.INVISIBLE
                    findViewById<View>(R.id.navi_icon_close)?.visibility = View.INVISIBLE
                }
                findViewById<View>(R.id.ll_navi_reset)?.visibility = if (option.panel.visible) View.VISIBLE else View.INVISIBLE
            }
            // Guided mode also recalculates with the strategy last passed to showRoute (0 if none
            // was).
            if (option.mode == 1) {
                navi?.reCalculateRoute(routeStrategy)
            }
        }
    }

    /**
     * The targets are stored before the call so onResume can repeat it. initNavi runs again each
     * time, so the listener is added again before calculateDriveRoute; the result arrives through
     * onCalculateRouteSuccess or onCalculateRouteFailure.
     */
    override fun showRoute(
        to: List<VehicleNaviLatLng>,
        wayPoints: List<VehicleNaviLatLng>,
        strategy: Int
    ) {
        toPoints = to
        wayPointList = wayPoints
        routeStrategy = strategy
        Log.d("HitchSctxTest" , "refreshDriveRoute initNavi")
        initNavi()
        val result = navi?.calculateDriveRoute(
            to.map { NaviLatLng(it.latitude, it.longitude) },
            wayPoints.map { NaviLatLng(it.latitude, it.longitude) },
            strategy
        )
        Log.d("HitchSctxTest" , " refreshDriveRoute a " + result + " ")

    }

    override fun setOnRecenterListener(callback: () -> Unit) {
        this.closeCallback = callback
    }

    /**
     * Applied at once, without waiting for resume. With the 180.dp from onViewCreated, the
     * progress bar sits 265.dp, the reset button 240.dp and the settings row 190.dp above the
     * bottom.
     */
    override fun setCarStyle(padding: Int) {
        customView?.run {
            findViewById<TrafficProgressBar>(R.id.trafficProgressBar)?.run {
                (layoutParams as ConstraintLayout.LayoutParams).bottomMargin = 85.dp + padding
            }
            findViewById<View>(R.id.ll_navi_reset)?.run {
                (layoutParams as ConstraintLayout.LayoutParams).bottomMargin = 60.dp + padding
            }
            findViewById<View>(R.id.ll_navi_setting)?.run {
                (layoutParams as ConstraintLayout.LayoutParams).bottomMargin = padding + 10.dp
            }
            requestLayout()
        }
    }

    override fun setOnTrafficListener(callback: () -> Unit) {
        this.routeCallback = callback
    }

    /**
     * Unlike setCarStyle, this only moves the traffic bar, uses the margin as given with no fixed
     * offset, and waits for the resumed state.
     */
    override fun setMapMode(margin: Int) {
        lifecycleScope.launchWhenResumed {
            customView?.run {
                findViewById<TrafficProgressBar>(R.id.trafficProgressBar)?.run {
                    (layoutParams as ConstraintLayout.LayoutParams).bottomMargin = margin
                    requestLayout()
                }
            }
        }
    }

    override fun setOnCompassClickListener(callback: () -> Unit) {
        this.stopCallback = callback
    }

    /**
     * The flag is updated even when navi is null, but the SDK only receives the mode once navi
     * exists.
     */
    protected fun setBroadcastMode(mode: Int) {
        broadcastDefault = mode == BroadcastMode.DEFAULT
        navi?.setBroadcastMode(mode)
    }

    /**
     * requestLayout measures the view again and invalidate redraws it.
     */
    fun refreshNaviView() {
        naviView?.requestLayout()
        naviView?.invalidate()
    }

    override fun startNavigation() {
        naviView?.reInit(savedState)
    }

    /**
     * Marks guidance as running and calls startNavi(1). onCalculateRouteSuccess calls this, so
     * every successful route starts guidance at once.
     */
    override fun stopNavigation() {
        naviRunning = true
        navi?.startNavi(1)
    }

    /**
     * Clears naviRunning and calls stopNavi, so a later onResume will not resume guidance.
     */
    override fun pauseNavigation() {
        naviRunning = false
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

    /**
     * Needs an existing navi, and with a null request naviType == 0 is false, so nothing is hidden
     * then.
     */
    override fun hideCross() {
        navi ?: return
        if (request?.naviType == 0) {
            customView?.hideCross()
        }
    }

    override fun hideLaneInfo() {
        customView?.hideLaneInfo()
    }

    /**
     * A null request makes the first check true, so it returns; this matches showModeCross.
     */
    override fun hideModeCross() {
        if (request?.naviType != 0) return
        navi ?: return
        customView?.hideModeCross()
    }

    override fun notifyParallelRoad(type: Int) {
    }

    override fun onArriveDestination() {
        getNaviViewModel().arrival().value = 0
    }

    /**
     * The waypoint index wraps by the list size: with 3 request waypoints, wayID 4 posts index 1.
     * The result is paired with the raw wayID.
     */
    override fun onArrivedWayPoint(wayID: Int) {
        getNaviViewModel().wayPoint().value = Pair(
            wayID,
            request?.wayPoints?.get(wayID % (request?.wayPoints!!.size))
        )
    }

    override fun onCalculateRouteFailure(errorCode: Int) {

    }

    /**
     * Posts status 1 and shows the SDK's error description, or the default text when it is absent.
     */
    override fun onCalculateRouteFailure(result: AMapCalcRouteResult?) {
        getNaviViewModel().routeStatus().value = 1
        showFailureToast(result?.errorDescription)
    }

    /**
     * Guidance is started before routeStatus 0 is posted, so observers of the status see it after
     * startNavi has run.
     */
    override fun onCalculateRouteSuccess(result: AMapCalcRouteResult?) {
        stopNavigation()
        getNaviViewModel().routeStatus().value = 0
    }

    override fun onCalculateRouteSuccess(ints: IntArray?) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vehicle_navi_fragment_layout, container, false)
    }

    /**
     * The map view is destroyed and dropped before guidance is stopped and the navi reference
     * cleared; later calls through the safe-call fields then do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        naviView?.onDestroy()
        naviView = null
        Log.d("HitchSctxTest" , " onDestroy stopNavi ")
        navi?.stopNavi()
        navi = null
        resumed = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // An interrupting message is sent when the view goes away, so speech queued by this
        // fragment is cut off.
        context?.let { TTSServiceManager.play(it, TtsMsg("", interrupt = true)) }
    }

    override fun onEndEmulatorNavi() {

    }

    /**
     * All speech and navText updates happen only in guided mode (showMode 1). For type 5 with
     * non-empty text, a separate message is sent before the text itself, which is then played at
     * high priority.
     */
    override fun onGetNavigationText(type: Int, text: String?) {
        if (showMode == 1) {
            if (type == 5) {
                if (!text.isNullOrEmpty()) {
                    context?.let {
                        TTSServiceManager.play(
                            it.applicationContext,
                            TtsMsg("")
                        )
                    }
                }
            }
            context?.apply {
                if (text != null && text.isNotEmpty()) {
                    TTSServiceManager.play(
                        this.applicationContext,
                        TtsMsg(text, priority = "high"),
                        1
                    )
                }
            }
            text?.let {
                getNaviViewModel().navText().value = it
            }
        }
    }

    override fun onGetNavigationText(text: String?) {}

    override fun onGpsOpenStatus(open: Boolean) {

    }

    /**
     * Posts 1 for a weak signal and 0 otherwise.
     */
    override fun onGpsSignalWeak(weak: Boolean) {
        getNaviViewModel().gpsSignal().value = if (weak) 1 else 0
    }

    override fun onInitNaviFailure() {
        getNaviViewModel().initStatus().value = 1
        showFailureToast()
    }

    override fun onInitNaviSuccess() {
        getNaviViewModel().initStatus().value = 0
    }

    /**
     * A null location skips the position post, but the speed display is still refreshed, with 0.
     */
    override fun onLocationChange(location: AMapNaviLocation?) {
        location?.let {
            getNaviViewModel().location().value =
                VehicleNaviLatLng(it.coord.latitude, it.coord.longitude)
        }
        customView?.refreshSpeed((location?.speed ?: 0f))
    }

    /**
     * The panel is refreshed only when both info and navi exist, while both view-model posts run
     * even for a null info.
     */
    override fun onNaviInfoUpdate(info: NaviInfo?) {
        Log.d("HitchSctxTest" , " onNaviInfoUpdate remainDistance " + info?.pathRetainDistance + " firstViaDistance " + info?.toViaInfo?.firstOrNull()?.distance + " viaSize " + info?.toViaInfo?.size)
        info?.apply {
            navi?.let { customView?.refreshNaviInfo(info, it.naviPath) }
        }
        getNaviViewModel().postCrossInfo(info)
        getNaviViewModel().postNaviInfo(info)
    }

    override fun onNaviRouteNotify(notifyData: AMapNaviRouteNotifyData?) {

    }

    /**
     * The listener is removed here, so no callbacks arrive while paused. It is added again in
     * onResume.
     */
    override fun onPause() {
        super.onPause()
        naviView?.onPause()
        Log.d("HitchSctxTest" , " removeAMapNaviListener ")
        navi?.removeAMapNaviListener(this)
        if (naviRunning) navi?.pauseNavi()
        resumed = false
    }

    override fun onPlayRing(ringType: Int) {

    }

    override fun onReCalculateRouteForTrafficJam() {

    }

    override fun onReCalculateRouteForYaw() {

    }

    /**
     * Guidance is resumed only if it had been started. A route with a non-zero strategy is
     * calculated again, which also adds the listener through initNavi; otherwise the listener is
     * removed and added again, so it is registered once.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        naviView?.onResume()
        if (naviRunning) navi?.resumeNavi()
        if (toPoints != null && wayPointList != null && routeStrategy != 0) {
            showRoute(toPoints!!, wayPointList!!, routeStrategy)
        } else {
            navi?.removeAMapNaviListener(this)
            navi?.addAMapNaviListener(this)
        }
        // onResumeMain runs on the main dispatcher once the lifecycle is resumed.
        lifecycleScope.launchWhenResumed {
            withContext(Dispatchers.Main) {
                onResumeMain()
            }
        }
    }

    /**
     * The map view writes its state first, then the fragment's own, then the request under
     * "KEY_NAVI_MAP_REQUEST".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        naviView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
        outState.putParcelable("KEY_NAVI_MAP_REQUEST", request)
    }

    override fun onServiceAreaUpdate(infos: Array<out AMapServiceAreaInfo>?) {}

    override fun onStartNavi(type: Int) {
        getNaviViewModel().startStatus().value = type
    }

    override fun onTrafficStatusUpdate() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        savedState = savedInstanceState
        // This fragment only drives (showRoute calculates a drive route), so without a saved
        // request it takes a drive one, for which cross pictures are shown.
        request = savedInstanceState?.getParcelable<NaviMapRequest>(NAVI_MAP_REQUEST_KEY) ?: NaviMapRequest()

        // onCreate must receive the saved bundle before the map is styled; the view starts with
        // the custom style, as in the plain mode of setOption.
        val amapNaviView = view.findViewById<AMapNaviView>(R.id.mapNaviView)
        amapNaviView.onCreate(savedInstanceState)
        amapNaviView.map?.setCustomMapStyle(
            CustomMapStyleOptions().setStyleId(STYLE_ID).setEnable(true)
        )
        naviView = amapNaviView

        // The panel starts hidden until setOption makes it visible, and its overview button is
        // removed from the layout.
        customView = view.findViewById<VehicleNaviCustomView?>(R.id.layout_custom_navi).apply {
            visibility = View.INVISIBLE
        }.also {
            it?.findViewById<View>(R.id.overviewButton)?.visibility = View.GONE
        }

        // The close icon calls the callback stored by setOnRecenterListener.
        view.findViewById<View>(R.id.navi_icon_close)?.setOnClickListener {
            closeCallback?.invoke()
        }

        customView?.run {
            findViewById<View>(R.id.ll_navi_reset)?.setOnClickListener {
                resetNaviView()
            }
        }

        // Gives the panel widgets their starting bottom margins; see setCarStyle for the resulting
        // values.
        setCarStyle(180.dp)

        Log.d("HitchSctxTest" , " onViewCreated initNavi")

        // Runs after naviView is set, so the listener is registered as soon as the view exists.
        initNavi()
    }

    /**
     * Needs a cross and a request with naviType 0; a null request makes the check true, so nothing
     * is shown.
     */
    override fun showCross(aMapNaviCross: AMapNaviCross?) {
        aMapNaviCross ?: return
        if (request?.naviType != 0) return
        customView?.showCross(aMapNaviCross)
    }

    override fun showLaneInfo(laneInfo: AMapLaneInfo?) {
        if (laneInfo == null) return
        customView?.showLaneInfo(laneInfo)
    }

    override fun showLaneInfo(
        laneInfos: Array<out AMapLaneInfo>?,
        laneBackgroundInfo: ByteArray?,
        laneRecommendedInfo: ByteArray?
    ) {
    }

    /**
     * The bitmap is built asynchronously from picBuf1. The panel is captured beforehand, and the
     * picture is shown only when the callback reports status 0.
     */
    override fun showModeCross(aMapModelCross: AMapModelCross?) {
        if (request?.naviType != 0) return
        aMapModelCross ?: return
        val custom = customView ?: return
        modeCrossOverlay?.createModelCrossBitMap(
            aMapModelCross.picBuf1
        ) { bitmap, status ->
            if (status == 0) {
                custom.showModeCross(bitmap)
            }
        }
    }

    override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo?) {

    }

    override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat?) {

    }

    override fun updateCameraInfo(cameraInfos: Array<out AMapNaviCameraInfo>?) {

    }

    override fun updateIntervalCameraInfo(
        start: AMapNaviCameraInfo?,
        end: AMapNaviCameraInfo?,
        status: Int
    ) {

    }

}
