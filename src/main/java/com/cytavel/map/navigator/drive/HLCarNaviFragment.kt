/*
 * Hosts a driving navigation screen. It places a map navigation view in a container, overlays a
 * custom panel of buttons and guidance widgets, and creates a navigation manager that calls back
 * into this fragment for route results, guidance text, lane and junction pictures, speed cameras
 * and location. In onViewCreated the manager is created and saved preferences load before the map
 * view is built. setNaviParams stores the trip, rebuilds the map view and requests a route, and
 * each successful route calculation starts navigation. Settings reload after the settings page
 * returns OK, and only changed fields are reapplied. A main-looper handler can switch the view
 * back from overview mode after a delay, and most states are published to the shared navi view
 * model.
 */
package com.cytavel.map.navigator.drive

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.navi.view.AMapModeCrossOverlay
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.flutter.platform.android.flutterboost.FlutterActivityOpenHelper
import com.cytavel.flutter.platform.android.flutterboost.FlutterHostActivity
import com.cytavel.majia.R
import com.cytavel.map.navigator.callback.HLNaviListener
import com.cytavel.map.navigator.callback.HLParallelRoadListener
import com.cytavel.map.navigator.interf.ICarNaviManager
import com.cytavel.map.navigator.model.HLBroadcastMode
import com.cytavel.map.navigator.model.HLCalculateRouteResult
import com.cytavel.map.navigator.model.HLCarInfo
import com.cytavel.map.navigator.model.HLLaneInfo
import com.cytavel.map.navigator.model.HLModeCross
import com.cytavel.map.navigator.model.HLNaviCameraInfo
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviCross
import com.cytavel.map.navigator.model.HLNaviInfo
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.map.navigator.model.HLNaviParallelRoadStatus
import com.cytavel.map.navigator.model.HLNaviParams
import com.cytavel.map.navigator.model.HelloNaviOption
import com.cytavel.map.navigator.model.NaviOverviewOption
import com.cytavel.map.navigator.model.Padding
import com.cytavel.map.navigator.ubt.HLNaviUbtUtil
import com.cytavel.map.navigator.widget.VehicleNaviCustomView
import com.cytavel.map.navigator.widget.naviview.HLBaseNaviView
import com.cytavel.map.navigator.widget.naviview.HLNaviViewFactory
import com.cytavel.map.navigator.widget.naviview.HLRouteOverlayOptions
import com.cytavel.map.navigator.widget.naviview.HelloNaviViewOptions
import com.cytavel.publicbundle.observer.model.AppState
import com.cytavel.support.kotlin.extensions.throttleRun
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehicle.ui.utils.dp2px
import kotlinx.coroutines.launch

/**
 * Implements both listener interfaces so initNaviManager can register this fragment with the
 * manager as its UI-event and parallel-road listener.
 */
class HLCarNaviFragment : HLCarNaviBaseFragment(), HLNaviListener,
    HLParallelRoadListener {

    /**
     * Created once by initNaviManager and nulled in onDestroy, so every use goes through a
     * null-safe call.
     */
    private var naviManager: ICarNaviManager? = null
    /**
     * Replaced whenever rebuildNaviView runs; getMap and the camera code always read the current
     * instance.
     */
    private var naviView: HLBaseNaviView? = null
    /**
     * Taken from whichever map view was built last, and reassigned on every rebuild.
     */
    private var mapTouchManager: GDMapTouchManager? = null
    /**
     * Built from saved preferences by buildRouteOption; while it is null, calculateRoute falls
     * back to the option carried in naviParams.
     */
    private var routeOption: HelloNaviOption? = null
    private var ttsEnabled = true  // 总开关，true为开启播放
    /**
     * Checked first in ttsPlay, so while it is true no speech request reaches the TTS service,
     * including stop requests.
     */
    private var ttsPaused = false

    /**
     * Assigned only in setNaviParams; until then calculateRoute returns at once, so a settings
     * load that happens earlier builds routeOption without routing.
     */
    private var naviParams: HLNaviParams? = null

    /**
     * Shared options object: the setters below only change fields on it, and the map sees those
     * changes only after setNaviViewOptions is called again.
     */
    private var naviViewOptions: HelloNaviViewOptions? = null
    // 2 为全览模式
    private var naviViewMode: Int = 1
    /**
     * Kept apart from the options so setNaviParams can reapply the chosen angle after arrival has
     * forced north-up.
     */
    private var angleMode = HelloNaviViewOptions.NaviAngleMode.CAR_UP_MODE
    private var customNaviView: VehicleNaviCustomView? = null
    /**
     * Passed to newLatLngBoundsRect in executeAnimateCamera as the screen inset around the fitted
     * route; updateBottomMargin replaces only its last value.
     */
    private var padding = Padding(dp2px(50), dp2px(260), dp2px(50), dp2px(100))
    private var routePoints: MutableList<HLNaviLocation>? = null //用于俯视全览

    /**
     * Filled from the end POI in setNaviParams and sent only to telemetry.
     */
    private var endPoiId = ""
    /**
     * Falls back to 0.0 latitude and longitude when the params carry no end POI.
     */
    private var endLocation: HLNaviLocation? = null
    private var lastNaviLocation: HLNaviLocation? = null
    /**
     * Both values come from setOverviewOption and take effect the next time overview mode is
     * entered.
     */
    private var autoQuitOverview: Boolean = true
    private var autoQuitTime: Long = 10 * 1000L //全览自动退出时间

    /**
     * Holds 0 when no switch button is shown, 1 when the main/auxiliary choice is on
     * hl_parallelView, and 2 when that button carries only the elevated choice; its click handler
     * relies on this value.
     */
    private var parallelRoadStatus = 0  //高架/主辅路状态
    private var auxRoadSelected = true  //主辅路选择状态
    private var underElevatedSelected = true //高架选择状态
    private var carLocation: HLNaviCarLocation? = null  //车辆实时位置

    private var overSpeed = false //是否超速
    /**
     * Reset on every updateCameraInfo call, and set again only when a camera of type 0 is
     * reported.
     */
    private var hasCamera = false

    /**
     * Label of the overview button, switched between the two texts in setNaviViewMode.
     */
    private var overviewText: TextView? = null

    /**
     * Created in onViewCreated; callbacks that arrive before that skip their telemetry calls.
     */
    private var ubtUtil: HLNaviUbtUtil? = null
    /**
     * Cached so that a value set before onViewCreated is handed to the telemetry helper when it is
     * created.
     */
    private var businessInfo: String = ""
    private var routeRequestId: String = ""

    /**
     * Kept so rebuildNaviView can give the replacement map view the same bundle in onCreate.
     */
    private var savedInstanceState: Bundle? = null

    /**
     * True only while broadcast mode 2 is active; onGetNavigationText then drops all guidance
     * text.
     */
    private var muteBroadcast = false
    /**
     * Raw setting value, reported with route-success telemetry.
     */
    private var broadcastMode = 0

    private var startTime: Long = 0L
    /**
     * Last applied preferences. Null means none has been applied, so the next non-null load takes
     * the full first-time path in applySettingModel.
     */
    private var settingModel: HLNaviSettingModel? = null
    /**
     * Limits loadNaviSetting to one load per fragment instance; later changes arrive through
     * onActivityResult.
     */
    private var settingsLoaded: Boolean = false

    /**
     * Runs the background-state observer registration and removal.
     */
    private val coroutineSupport = CoroutineSupport()

    /**
     * Binds the panel buttons. Any exception, such as a missing view id, is printed and stops the
     * bindings that follow, so those buttons get no listener.
     */
    private fun initCustomNaviView(view: View) {
        try {
            val navView = view.findViewById<VehicleNaviCustomView>(R.id.hl_custom_navi_view)
            navView.visibility = View.VISIBLE
            customNaviView = navView
            overviewText = customNaviView?.findViewById(R.id.hl_navi_overview_text)
            // Reset reapplies the current mode instead of changing it: in overview it fits the
            // route again, otherwise it re-sends the mode to the map view.
            customNaviView?.findViewById<View>(R.id.hl_navi_reset)?.setOnClickListener {
                ubtUtil?.ubtNaviResetButtonClick()
                refreshNaviViewMode()
            }
            customNaviView?.findViewById<View>(R.id.hl_navi_setting)?.setOnClickListener {
                throttleRun {
                    // Opens the settings page for a result. An OK result with REQUEST_CODE_SETTING
                    // reloads the preferences in onActivityResult.
                    FlutterActivityOpenHelper.openForResult(
                        this@HLCarNaviFragment,
                        FlutterHostActivity::class.java,
                        "/economic_driver/navigation_setting/page",
                        mapOf("showDefaultNavigation" to 0),
                        REQUEST_CODE_SETTING
                    )
                }
            }
            customNaviView?.findViewById<View>(R.id.hl_navi_overview)?.setOnClickListener {
                throttleRun {
                    // Toggles between overview and normal view; any mode other than 2 goes to
                    // overview.
                    if (naviViewMode == 2) setNaviViewMode(1)
                    else setNaviViewMode(2)
                }
                ubtUtil?.ubtNaviOverviewButtonClick()
            }
            view.findViewById<View>(R.id.naviClose)?.setOnClickListener {
                // Only flags the request on the shared view model; whoever observes closeNavi does
                // the closing.
                getNaviViewModel().closeNavi.value = true
                ubtUtil?.ubtNaviPageOut()
            }
            // With status 2 this button shows the elevated choice, so it switches road type 2.
            // Otherwise it switches the main/auxiliary road, type 1.
            this.view?.findViewById<ImageView>(R.id.hl_parallelView)?.setOnClickListener {
                throttleRun {
                    if (parallelRoadStatus == 2) {
                        ubtUtil?.ubtNaviBridgeClick(underElevatedSelected)
                        naviManager?.switchParallelRoad(2)
                    } else {
                        ubtUtil?.ubtNaviRoadClick(auxRoadSelected)
                        naviManager?.switchParallelRoad(1)
                    }
                }
            }
            // The upper button appears only when both choices exist, and it always carries the
            // elevated choice.
            this.view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.setOnClickListener {
                throttleRun {
                    ubtUtil?.ubtNaviBridgeClick(underElevatedSelected)
                    naviManager?.switchParallelRoad(2)
                }
            }
        }catch (e: Exception) {e.printStackTrace()}
    }

    /**
     * Builds the map view with the application context, passes the bundle to its onCreate and adds
     * it at full size (-1 is MATCH_PARENT). It then sets the fixed display options once.
     */
    private fun initNaviView(view: View, savedInstanceState: Bundle?) {
        this.savedInstanceState = savedInstanceState
        val container = view.findViewById<FrameLayout>(R.id.hl_navi_view_container)
        val context = container.context.applicationContext
        val navView = HLNaviViewFactory.buildNaviView(context)
        navView.onCreate(savedInstanceState)
        mapTouchManager = navView.getMapTouchManager()
        naviView = navView
        container.addView(navView, ViewGroup.LayoutParams(-1, -1))
        val options = HelloNaviViewOptions()
        // Built-in layout, menu and traffic bar are off because the custom panel supplies the
        // on-screen controls; lane info stays enabled.
        options.showDefaultNaviLayout = false
        options.isShowSettingMenu = false
        options.isTrafficProgressBarEnable = false
        options.isShowLaneInfo = true

        options.setEndBitmap(BitmapDescriptorFactory.fromResource(R.drawable.ecodriver_icon_route_end).bitmap)
        // Starts off; the autoZoomMap preference can turn it on through setAutoZoom.
        options.isAutoChangeNaviZoom = false

        options.routeOverlayOptions = HLRouteOverlayOptions()

        // Applied now and also kept in naviViewOptions, which the setters below change and
        // reapply.
        naviView?.setNaviViewOptions(options)
        naviViewOptions = options
    }

    //算路设置
    private fun buildRouteOption(settingModel: HLNaviSettingModel?) {
        // Maps strategy codes to flags: 0 avoids congestion, 1 avoids cost, 2 avoids highways, 3
        // prefers highways. For example, [0, 3] sets avoid-congestion and prefer-highway. A null
        // model leaves the defaults, and calculateRoute then routes again at once if params exist.
        val routeOption = HelloNaviOption()
        if (settingModel != null) {
            routeOption.setAvoidCongestion(settingModel.drivingStrategy.contains(0));
            routeOption.setAvoidHighway(settingModel.drivingStrategy.contains(2));
            routeOption.setAvoidCost(settingModel.drivingStrategy.contains(1));
            routeOption.setPrioritiseHighway(settingModel.drivingStrategy.contains(3));
        }
        this.routeOption = routeOption
        calculateRoute()
    }

    /**
     * Stores the mode, pushes it to the map view and panel, and sets up or tears down overview
     * behaviour. For example, entering mode 2 with autoQuitTime 10000 and no map touches switches
     * back to mode 1 after 10 s. The mode is then published to the view model.
     */
    private fun setNaviViewMode(viewMode: Int) {
        naviViewMode = viewMode
        naviView?.changeNaviViewMode(naviViewMode)
        customNaviView?.onViewModeChange(naviViewMode)
        when (naviViewMode) {
            1 -> { //退出全览
                overviewText?.text = "全览"
                mapTouchManager?.removeTouchDownListener(overviewMapTouchDownListener)
                mapTouchManager?.removeTouchUpListener(overviewMapTouchUpListener)
                mHandler.removeCallbacks(mChangeToNaviModeRunnable)
            }
            2 -> { //进入全览
                overviewText?.text = "退出全览"
                executeAnimateCamera()  // 俯视全览
                if (autoQuitOverview) {
                    mapTouchManager?.addTouchDownListener(overviewMapTouchDownListener)
                    mapTouchManager?.addTouchUpListener(overviewMapTouchUpListener)
                    mHandler.postDelayed(mChangeToNaviModeRunnable, autoQuitTime) //自动退出俯视全览
                }
            }
        }
        // isOverview is true only for mode 2; naviViewMode carries the raw value.
        getNaviViewModel().isOverview.value = naviViewMode == 2
        getNaviViewModel().naviViewMode.value = naviViewMode
    }

    /**
     * A touch cancels the pending auto-exit, so overview stays while the user pans the map.
     */
    private val overviewMapTouchDownListener: () -> Unit = {
        mHandler.removeCallbacks(mChangeToNaviModeRunnable)
    }

    /**
     * On release the auto-exit timer is re-armed for 10 s from that moment.
     */
    private val overviewMapTouchUpListener: () -> Unit = {
        mHandler.removeCallbacks(mChangeToNaviModeRunnable)
        mHandler.postDelayed(mChangeToNaviModeRunnable, 10 * 1000L)
    }

    /**
     * Only changes the options object; the caller must reapply it to the map view.
     */
    private fun setAutoZoom(autoZoomMap: Boolean) {
        naviViewOptions?.isAutoChangeNaviZoom = autoZoomMap
    }

    /**
     * Codes are 0 detailed, 1 concise and 2 mute, and any other value means detailed. Mute is
     * never forwarded to the manager, which keeps its previous mode; muteBroadcast silences text
     * in onGetNavigationText instead. For example, 2 sets muteBroadcast and publishes MUTE without
     * calling the manager.
     */
    private fun setBroadcastMode(broadcastMode: Int) {
        this.broadcastMode = broadcastMode
        val mode = when (broadcastMode) {
            0 -> HLBroadcastMode.DETAILED
            1 -> HLBroadcastMode.CONCISE
            2 -> HLBroadcastMode.MUTE
            else -> HLBroadcastMode.DETAILED
        }
        muteBroadcast = mode == HLBroadcastMode.MUTE
        if (!muteBroadcast) {
            naviManager?.setBroadcastMode(mode)
        }
        getNaviViewModel().broadcastMode.value = mode
    }

    /**
     * Codes are 0 auto, 1 day and 2 night, and anything else means auto. Only the options object
     * changes.
     */
    private fun setMapViewMode(mapViewModeType: Int) {
        val modeType = when (mapViewModeType) {
            0 -> HelloNaviViewOptions.NaviViewMapMode.AUTO
            1 -> HelloNaviViewOptions.NaviViewMapMode.DAY
            2 -> HelloNaviViewOptions.NaviViewMapMode.NIGHT
            else -> HelloNaviViewOptions.NaviViewMapMode.AUTO
        }
        naviViewOptions?.naviViewMapMode = modeType
    }

    /**
     * Codes are 0 car-up and 1 north-up, and anything else means car-up. The value is also kept in
     * angleMode for setNaviParams.
     */
    private fun setAngleMode(trackingMode: Int) {
        this.angleMode = when(trackingMode) {
            0 -> HelloNaviViewOptions.NaviAngleMode.CAR_UP_MODE
            1 -> HelloNaviViewOptions.NaviAngleMode.NORTH_UP_MODE
            else -> HelloNaviViewOptions.NaviAngleMode.CAR_UP_MODE
        }
        naviViewOptions?.naviAngleMode = angleMode
    }

    /**
     * Asks the panel whether the current speed exceeds the given limit; no panel counts as not
     * over. Telemetry fires only on a change, so a run of over-speed checks logs once.
     */
    private fun checkOverSpeed(overSpeedSpeed: Int) {
        val isOverSpeed = customNaviView?.exceedTheSpeedLimit(overSpeedSpeed) ?: false
        if (isOverSpeed != overSpeed) {
            ubtUtil?.ubtNaviOverSpeed(isOverSpeed)
            overSpeed = isOverSpeed
        }
    }

    /**
     * The first non-null load applies every field and pushes the options once. A later null load,
     * or a null while nothing is stored, returns without storing anything. Otherwise each field is
     * compared with the stored model and only the differences are applied.
     */
    private fun applySettingModel(settingModel: HLNaviSettingModel?) {

        //首次加载偏好设置
        if (this.settingModel == null && settingModel != null) {
            buildRouteOption(settingModel)
            setBroadcastMode(settingModel.broadcastMode)
            setAutoZoom(settingModel.autoZoomMap)
            setAngleMode(settingModel.trackingMode)
            setMapViewMode(settingModel.mapViewModeType)
            naviView?.setNaviViewOptions(naviViewOptions)
        } else if (this.settingModel == null || settingModel == null) {
            return
        } else {
            // A different list size means the strategy changed. With equal sizes, it changed if
            // any new code is missing from the old list. For example, [0, 1] to [0, 3]
            // recalculates the route, while [0, 1] to [1, 0] does not.
            if (!(this.settingModel!!.drivingStrategy != null && this.settingModel!!.drivingStrategy.size == settingModel.drivingStrategy.size)) {
                //偏好变化
                buildRouteOption(settingModel)
            } else {
                if (settingModel.drivingStrategy.isNotEmpty()) {
                    if (settingModel.drivingStrategy.any { this.settingModel?.drivingStrategy?.contains(it) != true }) {
                        buildRouteOption(settingModel)
                    }
                }
            }
            // Only changed fields are reapplied; broadcast mode goes to the manager and view
            // model, not the options.
            if (this.settingModel?.broadcastMode != settingModel.broadcastMode) { //播报方式
                setBroadcastMode(settingModel.broadcastMode)
            }
            if (this.settingModel?.autoZoomMap != settingModel.autoZoomMap) { //地图比例尺自动缩放
                setAutoZoom(settingModel.autoZoomMap)
            }
            if (this.settingModel?.trackingMode != settingModel.trackingMode) { //地图追踪模式
                setAngleMode(settingModel.trackingMode)
            }
            if (this.settingModel?.mapViewModeType != settingModel.mapViewModeType) {  //视图模式
                setMapViewMode(settingModel.mapViewModeType)
            }
            // Options are pushed to the map only when a field they hold changed; strategy and
            // broadcast changes skip this.
            if (!(this.settingModel?.autoZoomMap == settingModel.autoZoomMap
                            && this.settingModel?.trackingMode == settingModel.trackingMode
                            && this.settingModel?.mapViewModeType == settingModel.mapViewModeType
                            )) {
                naviView?.setNaviViewOptions(naviViewOptions)
            }
        }
        // Stored last so the comparisons above run against the previous model.
        this.settingModel = settingModel
    }

    /**
     * Main-looper handler for the overview auto-exit timer; onDestroy removes its pending
     * callback.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The exit waits for the resumed state, so a timer that fires while paused takes effect on
     * resume. The mode is checked again because the user may already have left overview.
     */
    private val mChangeToNaviModeRunnable: Runnable by lazy {
        Runnable {
            lifecycleScope.launchWhenResumed {
                if (naviViewMode != 1) setNaviViewMode(1) //退出俯视全览
            }
        }
    }

    /**
     * Destroys the current map view and builds a new one with the saved bundle and current
     * options, then refreshes mapTouchManager from it. When the fragment has no view, naviView
     * stays null.
     */
    private fun rebuildNaviView() {
        naviView?.onDestroy()
        naviView = null
        view?.findViewById<FrameLayout>(R.id.hl_navi_view_container)?.also {  container ->
            val context = container.context.applicationContext
            val navView = HLNaviViewFactory.buildNaviView(context)
            navView.onCreate(savedInstanceState)
            navView.setNaviViewOptions(naviViewOptions)
            mapTouchManager = navView.getMapTouchManager()
            naviView = navView
            container.addView(navView, ViewGroup.LayoutParams(-1, -1))
        }

    }

    //加载偏好设置
    private fun loadNaviSetting() {
        // Does nothing when detached. The settingsLoaded flag is set even when no activity was
        // available, so that load is not retried here.
        if (context == null) return
        lifecycleScope.launch {
            if (!settingsLoaded) {
                activity?.let {
                    val settingManager = HLCarNaviSettingManager.obtain(it.application)
                    applySettingModel(settingManager.load(true))
                }
                settingsLoaded = true
            }
        }
    }

    /**
     * The manager is created and wired only once. Its TTS pause state is synced at creation, and
     * initialize() runs on every call, including from setNaviParams.
     */
    private fun initNaviManager() {
        context?.let {
            if (naviManager == null) {
                naviManager = HLCarNaviManagerFactory.create(it)
                naviManager?.apply {
                    setNaviUIEventListener(this@HLCarNaviFragment)
                    setNaviRoadListener(this@HLCarNaviFragment)
                    setTtsPaused(ttsPaused, true)
                    setDetectEnabled(true)
                }
            }
            naviManager?.initialize()
        }
    }

    /**
     * Re-applies the current mode without touching timers or the view model.
     */
    private fun refreshNaviViewMode() {
        if (naviViewMode == 2) {
            //按照当前状态显示
            executeAnimateCamera()  // 俯视全览
        } else {
            naviView?.changeNaviViewMode(naviViewMode)
        }
    }

    /**
     * Requires stored params; a saved-preference option takes precedence over the one in the
     * params. Does nothing while the manager is null.
     */
    private fun calculateRoute() {
        val params = naviParams ?: return
        naviManager?.calculateDriveRoute(
            params.startPoi,
            params.endPoi,
            params.waypointPoiList,
            routeOption ?: params.naviOption
        )
    }

    /**
     * Fits the camera to all route points. The zoom cap is 18 during the fit so a short route is
     * not shown too close, and it returns to 21 whether the animation finishes or is cancelled.
     * AMap takes the padding in left, right, top, bottom order.
     */
    private fun executeAnimateCamera() {
        routePoints = naviManager?.getRoutePoints()
        naviView?.map?.let { aMap ->
            aMap.stopAnimation()
            aMap.setMaxZoomLevel(18f)
            val builder = LatLngBounds.builder()
            routePoints?.forEach { location ->
                builder.include(LatLng(location.lat, location.lng))
            }
            aMap.animateCamera(
                CameraUpdateFactory.newLatLngBoundsRect(
                    builder.build(),
                    padding.l,
                    padding.r,
                    padding.t,
                    padding.b
                ),
                object : AMap.CancelableCallback {
                    override fun onCancel() {
                        aMap.setMaxZoomLevel(21f)
                    }

                    override fun onFinish() {
                        aMap.setMaxZoomLevel(21f)
                    }
                }
            )

        }
    }

    private fun onRouteCalcFailed() {
    }

    override fun updateIntervalCameraInfo(info: HLNaviCameraInfo?, nextInfo: HLNaviCameraInfo?, status: Int) {
        // Only when status is 2 is the remaining-distance reasonable speed checked. If that value or
        // info is null, nothing changes. Otherwise Int.MAX_VALUE is passed as the limit.
        val overSpeedSpeedMin = if (status == 2) info?.reasonableSpeedInRemainDist ?: return else Int.MAX_VALUE
        checkOverSpeed(overSpeedSpeedMin)
    }

    /**
     * observeForever is not tied to a lifecycle, so removeBackgroundObserver in onDestroy is the
     * only removal.
     */
    private fun addBackgroundObserver() {
        coroutineSupport.launch {
            try {
                AppState.getInstance().backGroundState.observeForever(backgroundObserver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun removeBackgroundObserver() {
        coroutineSupport.launch {
            try {
                AppState.getInstance().backGroundState.removeObserver(backgroundObserver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * A single instance, so removal matches the observer that was added.
     */
    private val backgroundObserver: Observer<Boolean> = Observer { onBackgroundChanged(it) }

    private fun onBackgroundChanged(isBackground: Boolean) {
        ubtUtil?.ubtNaviBackground(isBackground)
    }

    /**
     * Called from onCalculateRouteSuccess, so navigation starts after every successful calculation
     * this listener receives, including recalculations after settings change.
     */
    override fun startNavi() {
        naviManager?.startNavi(1)
        naviManager?.setEmulatorNaviSpeed(50)
    }

    override fun resumeNavi() {}

    override fun onTrafficStatusUpdate() {}

    override fun onEndEmulatorNavi() {}

    /**
     * The view model carries 0 for init failure and 1 for success.
     */
    override fun onInitNaviFailure() {
        getNaviViewModel().naviInitState.value = 0
    }

    override fun onCalculateRouteFailure(route: HLCalculateRouteResult?) {
        onRouteCalcFailed()
        // Falls back to strategy 10, error code 0 and an empty detail when the manager or the
        // result is missing.
        ubtUtil?.ubtNaviCalculateFailure(naviManager?.getRouteStrategy(routeOption) ?: 10, route?.errorCode ?: 0, route?.errorDetail ?: "")
    }

    override fun onInitNaviSuccess() {
        getNaviViewModel().naviInitState.value = 1
    }

    /**
     * Null between destroying and rebuilding the map view.
     */
    override fun getMap(): AMap? = naviView?.map

    override fun onArriveDestination() {
        ubtUtil?.ubtNaviArrived()
        // Forces north-up on the options only; angleMode keeps the user's choice, so the next
        // setNaviParams restores it.
        naviViewOptions?.naviAngleMode  = HelloNaviViewOptions.NaviAngleMode.NORTH_UP_MODE
        naviView?.setNaviViewOptions(naviViewOptions)
        naviView?.onArriveDestination()
        getNaviViewModel().arriveDestination.value = 0
    }

    override fun onPlayRing(type: Int) {}

    override fun stopNavi() {
        naviManager?.stopNavi()
        ubtUtil?.ubtNaviStop()
    }

    /**
     * The manager must exist before settings load, because a first load calls buildRouteOption,
     * which routes through the manager.
     */
    override fun initNavi() {
        initNaviManager()
        loadNaviSetting()
    }

    /**
     * Null lane info is ignored; hideLaneInfo clears the display.
     */
    override fun showLaneInfo(laneInfo: HLLaneInfo?) {
        if (laneInfo == null) return
        customNaviView?.showLaneInfo(laneInfo)
    }

    /**
     * The junction model is rendered through a callback. The touch-down listener lets a tap on the
     * map hide the junction picture. Any Throwable is printed so a render failure does not crash
     * guidance.
     */
    override fun showModeCross(cross: HLModeCross?) {
        if (cross == null) return
        try {
            // The junction model is drawn into a picture; only code 0 gives one.
            naviView?.let { AMapModeCrossOverlay(it.context, it.map) }?.createModelCrossBitMap(cross.picBuf) { bitmap, code ->
                if (code == 0) customNaviView?.showCross(HLNaviCross(bitmap))
            }
            mapTouchManager?.addTouchDownListener(crossTouchDownListener)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * A single instance so the add and remove calls match.
     */
    private val crossTouchDownListener: () -> Unit = {
        customNaviView?.hideCross()
    }

    override fun hideLaneInfo() {
        customNaviView?.hideLaneInfo()
    }

    override fun hideModeCross() {
        customNaviView?.hideModeCross()
        mapTouchManager?.removeTouchDownListener(crossTouchDownListener)
    }

    /**
     * Ignored once the manager is gone, for example after onDestroy.
     */
    override fun hideCross() {
        if (naviManager != null) {
            customNaviView?.hideCross()
            mapTouchManager?.removeTouchDownListener(crossTouchDownListener)
        }
    }

    override fun onReCalculateRouteForYaw() {
        ubtUtil?.ubtNaviYaw()
    }

    /**
     * A null location keeps the last stored position but shows speed 0 on the panel.
     */
    override fun onLocationChange(location: HLNaviCarLocation?) {
        if (location != null) {
            carLocation = location
            getNaviViewModel().carLocation.value = location
            ubtUtil?.setNaviLoc(location)
        }
        customNaviView?.refreshSpeed(location?.speed ?: 0F)
    }

    override fun showCross(cross: HLNaviCross?) {
        if (cross == null) return
        customNaviView?.showCross(cross)
        mapTouchManager?.addTouchDownListener(crossTouchDownListener)
    }

    override fun onStartNavi(type: Int) {
        getNaviViewModel().naviStartType.value = type
        naviManager?.onNaviStart()
    }

    /**
     * Guidance is spoken only while TTS is on and not muted. For type 5 with text, an empty
     * request with stopCurrent set interrupts the current speech before the new text. Empty text
     * becomes null, which ttsPlay skips, though the view model still receives null.
     */
    override fun onGetNavigationText(type: Int, text: String?) {
        if (ttsEnabled && !muteBroadcast) {
            if (type == 5 && !text.isNullOrEmpty()) {
                ttsPlay("", true)
            }
            val playText = if (text.isNullOrEmpty()) null else text
            ttsPlay(playText)
            getNaviViewModel().naviText.value = playText
        }
    }

    override fun onNaviInfoUpdate(hlNaviInfo: HLNaviInfo?) {
        if (hlNaviInfo == null) return
        // The panel is refreshed only when the manager exists to supply the current path; the view
        // model is updated either way.
        naviManager?.also { manager ->
            customNaviView?.refreshNaviInfo(
                hlNaviInfo,
                manager.getNaviPath()
            )
        }
        getNaviViewModel().naviInfo.value = hlNaviInfo
    }

    override fun onGpsOpenStatus(enabled: Boolean) {
        // The view model receives 1 for enabled and 0 for disabled.
        getNaviViewModel().gpsOpenStatus.value = if (enabled) 1 else 0
        ubtUtil?.ubtNaviGPS(enabled)
    }

    override fun setBusinessInfo(businessInfo: String) {
        this.businessInfo = businessInfo
        ubtUtil?.setBusinessInfo(businessInfo)
    }

    /**
     * Route handling happens in the other onCalculateRouteSuccess overload.
     */
    override fun onCalculateRouteSuccess(routeIds: IntArray?) {}

    /**
     * Each type-0 camera runs a check with its speed, so the over-speed state follows the last
     * such camera. With none, a check with Int.MAX_VALUE runs. For example, cameras typed [1, 0]
     * with the second at 60 give one check with 60.
     */
    override fun updateCameraInfo(stations: Array<HLNaviCameraInfo>?) {
        hasCamera = false
        stations?.forEach { station ->
            if (station.cameraType == 0) {
                hasCamera = true
                checkOverSpeed(station.cameraSpeed)
            }
        }
        if (!hasCamera) {
            checkOverSpeed(Int.MAX_VALUE)
        }
    }

    override fun onArrivedWayPoint(what: Int) {
        // The index wraps by the waypoint count: with what = 3 and two waypoints, index 1 is
        // reported. Without a waypoint list the pair carries null.
        val waypoint = naviParams?.waypointPoiList?.let { it[what % naviParams?.waypointPoiList!!.size] }
        getNaviViewModel().wayPointArrived.value = Pair(what, waypoint)
    }

    /**
     * Replaces the end icon set in initNaviView and pushes the options at once.
     */
    override fun setEndBitmap(bitmap: Bitmap) {
        naviViewOptions?.setEndBitmap(bitmap)
        naviView?.setNaviViewOptions(naviViewOptions)
    }

    /**
     * Starts navigation, re-applies the view mode and publishes state 0. Telemetry then gets the
     * path's last point, its length and time as strings, and strategy 10 as the fallback.
     */
    override fun onCalculateRouteSuccess(hlCalculateRouteResult: HLCalculateRouteResult?) {
        startNavi()
        refreshNaviViewMode()
        getNaviViewModel().calculateRouteState.value = 0
        naviManager?.let { manager ->
            ubtUtil?.ubtCalculateRouteSuccess(
                endPoiId,
                endLocation,
                manager.getNaviPath().pointList.lastOrNull(),
                manager.getNaviPath().allLength.toString(),
                manager.getNaviPath().allTime.toString(),
                requestId = routeRequestId,
                routeStrategy = naviManager?.getRouteStrategy(routeOption) ?: 10,
                broadcastMode = broadcastMode
            )
        }
    }

    /**
     * A pause blocks every request, stop requests included. Null text is dropped, and other text
     * goes to the TTS service at high level with the given stop, clear and volume values.
     */
    override fun ttsPlay(text: String?, stopCurrent: Boolean, clearAll: Boolean, volume: Int) {
        if (ttsPaused) return
        Log.d("NaviLocationTest", " ttsPlay  text " + text + " stopCurrent " + stopCurrent + " clearAll " + clearAll + " type " + volume)
        context?.let { ctx ->
            text?.also {
                TTSServiceManager.play(ctx.applicationContext, TtsMsg(it, level = "high", stopCurrent = stopCurrent, clearAll = clearAll), volume)
            }
        }
    }

    override fun setIsOpenTTSPlay(open: Boolean) {
        Log.d("NaviLocationTest", " setIsOpenTTSPlay  " + open)
        ttsEnabled = open
        // Turning TTS off sends a request with stop and clear set; turning it on sends one with
        // both cleared.
        ttsPlay("", !ttsEnabled, !ttsEnabled)
        getNaviViewModel().ttsOpen.value = open
    }

    /**
     * Kept locally for ttsPlay and forwarded to the manager.
     */
    override fun setTtsPause(paused: Boolean) {
        ttsPaused = paused
        naviManager?.setTtsPaused(paused, true)
    }

    /**
     * With both flags 0, both buttons hide. With both set, each button shows its own choice. With
     * only the parallel flag, only the lower button shows (status 1). With only the elevated flag,
     * the lower button carries the elevated images (status 2). Flag 1 selects auxiliary or
     * under-elevated and flag 2 main or upper; any other value leaves the image and selection
     * unchanged while still showing the button.
     */
    override fun notifyParallelRoad(hlNaviParallelRoadStatus: HLNaviParallelRoadStatus) {
        val parallelRoadStatusFlag = hlNaviParallelRoadStatus.parallelRoadStatusFlag
        val elevatedRoadStatusFlag = hlNaviParallelRoadStatus.elevatedRoadStatusFlag
        if (parallelRoadStatusFlag == 0 && elevatedRoadStatusFlag == 0) {
            parallelRoadStatus = 0
            view?.findViewById<ImageView>(R.id.hl_parallelView)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.visibility = View.GONE
        } else if (parallelRoadStatusFlag != 0 && elevatedRoadStatusFlag != 0) {
            // 主辅路与高架同时存在
            when (parallelRoadStatusFlag) {
                1 -> {
                    view?.findViewById<ImageView>(R.id.hl_parallelView)?.setImageResource(R.drawable.navi_road_switch_aux_day)
                    auxRoadSelected = true
                    ubtUtil?.ubtNaviRoadExpose(true)
                }
                2 -> {
                    view?.findViewById<ImageView>(R.id.hl_parallelView)?.setImageResource(R.drawable.navi_road_switch_main_day)
                    auxRoadSelected = false
                    ubtUtil?.ubtNaviRoadExpose(false)
                }
            }
            when (elevatedRoadStatusFlag) {
                1 -> {
                    view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.setImageResource(R.drawable.navi_road_switch_under_elevated_day)
                    underElevatedSelected = true
                    ubtUtil?.ubtNaviBridgeExpose(true)
                }
                2 -> {
                    view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.setImageResource(R.drawable.navi_road_switch_up_elevated_day)
                    underElevatedSelected = false
                    ubtUtil?.ubtNaviBridgeExpose(false)
                }
            }
            parallelRoadStatus = 1
            view?.findViewById<ImageView>(R.id.hl_parallelView)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.visibility = View.VISIBLE
        } else if (parallelRoadStatusFlag != 0) {
            // 仅主辅路
            view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.visibility = View.GONE
            when (parallelRoadStatusFlag) {
                1 -> {
                    view?.findViewById<ImageView>(R.id.hl_parallelView)?.setImageResource(R.drawable.navi_road_switch_aux_day)
                    auxRoadSelected = true
                    ubtUtil?.ubtNaviRoadExpose(true)
                }
                2 -> {
                    view?.findViewById<ImageView>(R.id.hl_parallelView)?.setImageResource(R.drawable.navi_road_switch_main_day)
                    auxRoadSelected = false
                    ubtUtil?.ubtNaviRoadExpose(false)
                }
            }
            parallelRoadStatus = 1
            view?.findViewById<ImageView>(R.id.hl_parallelView)?.visibility = View.VISIBLE
        } else if (elevatedRoadStatusFlag != 0) {
            // 仅高架，复用主辅路按钮显示
            view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.visibility = View.GONE
            when (elevatedRoadStatusFlag) {
                1 -> {
                    view?.findViewById<ImageView>(R.id.hl_parallelView)?.setImageResource(R.drawable.navi_road_switch_under_elevated_day)
                    underElevatedSelected = true
                    ubtUtil?.ubtNaviBridgeExpose(true)
                }
                2 -> {
                    view?.findViewById<ImageView>(R.id.hl_parallelView)?.setImageResource(R.drawable.navi_road_switch_up_elevated_day)
                    underElevatedSelected = false
                    ubtUtil?.ubtNaviBridgeExpose(false)
                }
            }
            parallelRoadStatus = 2
            view?.findViewById<ImageView>(R.id.hl_parallelView)?.visibility = View.VISIBLE
        }
    }

    /**
     * Only enters overview; showOverview false does not leave it. The auto-exit values apply to
     * this and later entries.
     */
    override fun setOverviewOption(overviewOption: NaviOverviewOption) {
        val show = overviewOption.showOverview
        autoQuitOverview = overviewOption.autoQuitOverview
        autoQuitTime = overviewOption.autoQuitTime
        if (show) {
            setNaviViewMode(2)
        }
    }

    /**
     * Waits for the resumed state, and a null margin changes nothing. A zero margin skips the
     * button margins but still resets the centre point and padding. The switch buttons sit
     * dp2px(60) above the others.
     */
    override fun updateBottomMargin(bottomMargin: Int?) {
        lifecycleScope.launchWhenResumed {
            if (bottomMargin != null) {
                if (bottomMargin != 0) {
                    (view?.findViewById<ConstraintLayout>(R.id.navi_custom_view_container)?.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                        // For example, with bottomMargin = 200 the container margin becomes dp2px(100)
                        // + 200.
                        it.bottomMargin = dp2px(100) + bottomMargin
                        view?.findViewById<ConstraintLayout>(R.id.navi_custom_view_container)?.layoutParams = it
                    }

                    (view?.findViewById<LinearLayout>(R.id.hl_navi_overview)?.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                        it.bottomMargin = bottomMargin
                        view?.findViewById<LinearLayout>(R.id.hl_navi_overview)?.layoutParams = it
                    }

                    (view?.findViewById<LinearLayout>(R.id.hl_navi_setting)?.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                        it.bottomMargin =  bottomMargin
                        view?.findViewById<LinearLayout>(R.id.hl_navi_setting)?.layoutParams = it
                    }

                    (view?.findViewById<LinearLayout>(R.id.hl_button_divider)?.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                        it.bottomMargin =  bottomMargin
                        view?.findViewById<LinearLayout>(R.id.hl_button_divider)?.layoutParams = it
                    }

                    (view?.findViewById<ImageView>(R.id.hl_parallelView)?.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                        it.bottomMargin = dp2px(60) + bottomMargin
                        view?.findViewById<ImageView>(R.id.hl_parallelView)?.layoutParams = it
                    }

                    (view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.layoutParams as? ConstraintLayout.LayoutParams)?.also {
                        it.bottomMargin = dp2px(60) + bottomMargin
                        view?.findViewById<ImageView>(R.id.hl_parallelViewAbove)?.layoutParams = it
                    }

                }
                // 中心点偏移
                naviViewOptions?.setPointToCenter(0.5, 0.5)

                // 更新padding
                val basePaddings = padding
                // The overview bottom padding follows the offset, as bottomMargin + dp2px(100).
                padding = Padding(
                    basePaddings.l,
                    basePaddings.t,
                    basePaddings.r,
                    bottomMargin + dp2px(100)
                )
                // When overview is active, the route is refitted with the new padding.
                if (getNaviViewModel().isOverview.value == true) {
                    executeAnimateCamera()
                }
                // 重新应用配置
                naviView?.setNaviViewOptions(naviViewOptions)

                // 强制刷新自定义视图
                customNaviView?.requestLayout()
            }
        }
    }

    /**
     * Order matters: the manager must exist before the map view is rebuilt and the mode reapplied,
     * and params must be stored before calculateRoute, which returns without them.
     */
    override fun setNaviParams(params: HLNaviParams) {
        naviViewOptions?.naviAngleMode = angleMode
        this.endPoiId = params.endPoi?.poiId ?: ""
        val endLocation = HLNaviLocation()
        endLocation.lat = params.endPoi?.lat ?: 0.0
        endLocation.lng = params.endPoi?.lon ?: 0.0
        this.endLocation = endLocation
        initNaviManager()
        rebuildNaviView()
        setNaviViewMode(naviViewMode)
        naviParams = params
        naviManager?.also {
            val carInfo = HLCarInfo()
            carInfo.carNumber = params.carNumber
            it.setCarInfo(carInfo)
        }
        calculateRoute()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.car_navi_fragment_layout, container, false)
    }

    /**
     * The manager and settings come first, then the map view, the panel and telemetry. Page-entry
     * telemetry uses the end POI only if setNaviParams ran earlier.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initNavi()
        initNaviView(view, savedInstanceState)
        initCustomNaviView(view)

        val util = HLNaviUbtUtil()
        util.setBusinessInfo(businessInfo)
        ubtUtil = util

        startTime = System.currentTimeMillis()
        addBackgroundObserver()
        ubtUtil?.ubtNaviPageEntry(endPoiId, endLocation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the settings page reloads preferences, and they are applied once
        // resumed through the diffing path.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SETTING) {

            lifecycleScope.launchWhenResumed {
                activity?.let {
                    val settingManager = HLCarNaviSettingManager.obtain(it.application)
                    applySettingModel(settingManager.load(true))
                }
            }
        }
    }

    /**
     * TTS is disabled before the stop request so no later guidance text can speak. The view, the
     * manager, touch listeners, the pending timer and the background observer are released before
     * super.onDestroy.
     */
    override fun onDestroy() {
        ttsEnabled = false
        ttsPlay("", true, true)

        routePoints?.also { it.clear() }
        routePoints = null
        naviView?.onDestroy()
        naviView = null
        naviManager?.stopNavi()
        naviManager?.destroy()
        naviManager = null
        mapTouchManager?.removeTouchDownListener(overviewMapTouchDownListener)
        mapTouchManager?.removeTouchUpListener(overviewMapTouchUpListener)
        mapTouchManager?.removeTouchDownListener(crossTouchDownListener)
        mapTouchManager?.release()
        mapTouchManager = null
        naviViewOptions = null
        settingModel = null
        routeOption = null
        mHandler.removeCallbacks(mChangeToNaviModeRunnable)
        removeBackgroundObserver()
        ubtUtil?.ubtNaviPageDestroy()
        ubtUtil?.ubtNaviStop()

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the navigation params are written to the bundle, under the key "navi_params".
        outState.putParcelable("navi_params", naviParams)
    }

    /**
     * REQUEST_CODE_SETTING links the settings launch in initCustomNaviView to onActivityResult;
     * create returns the fragment as its base type.
     */
    companion object {
        const val REQUEST_CODE_SETTING = 2201
        fun create(): HLCarNaviBaseFragment {
            return HLCarNaviFragment()
        }
    }
}
