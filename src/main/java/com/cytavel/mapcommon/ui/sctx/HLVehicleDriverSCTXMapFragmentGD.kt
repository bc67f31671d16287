/*
 * Drives the driver's navigation map for a ride-hailing order on the AMap navigation SDK, and is
 * itself the listener for navigation, parallel-road and navi-view events. onViewCreated builds the
 * navi view and the AMapNavi engine. refresh copies an incoming order into orderInfo and runs
 * initSCTX, which creates a DriverRouteManager if none exists, sets the order property, waypoints,
 * stored settings and order state, then clears the initializing flag. Passenger events become
 * status codes for onOrderStatusChanged, which waits on that flag before onOrderStatusUpdated
 * changes route state, waypoints and the navigation target. Engine callbacks feed the custom navi
 * view, LiveData, TTS and UBT tracking. Teardown runs in onDestroyView and onDestroy.
 */
package com.cytavel.mapcommon.ui.sctx

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviPath
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.navi.view.OverviewButtonView
import com.amap.pickupspot.ui.StrokeTextView
import com.amap.sctx.AmapOrder
import com.amap.sctx.CarInfo
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.OrderProperty
import com.amap.sctx.RouteOverlayOptions
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.SCTXNaviViewOptions
import com.amap.sctx.SCTXRelayOrderInfo
import com.amap.sctx.WayPointInfo
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.magiccube.utils.hasContent
import com.cytavel.majia.R
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.map.navigator.ubt.HLNaviUbtUtil
import com.cytavel.map.sctx.driver.HLSCTXDriverManager
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.driver.model.HLSCTXUpdatePointEntity
import com.cytavel.map.sctx.enum_.HLSCTXPointType
import com.cytavel.mapbundle.LocationManagerUtil
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.mapcommon.model.api.order.NaviSettingModel
import com.cytavel.mapcommon.ui.widget.sctx.HLSCTXNaviView
import com.cytavel.mapcommon.ui.widget.sctx.VehicleCustomNaviView
import com.cytavel.mapcommon.util.MapABUtil
import com.cytavel.mapcommon.util.VehicleNaviSettingsManager
import com.cytavel.maphitch.utils.HitchPaxPositionManager
import com.cytavel.mapcommon.util.VehicleZoomToSpanManagerGD
import com.cytavel.publicbundle.observer.model.AppState
import com.cytavel.support.kotlin.extensions.clickWithTrigger
import com.cytavel.support.kotlin.extensions.runDelayed
import com.cytavel.vehicle.middle.amap.navi.config.BroadcastMode
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.enums.HLLinkType
import com.cytavel.vehiclemap.component.sctx.enums.HLRoadClass
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleDriverSCTXUIOptions
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleEtaInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleNaviInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderSequenceModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleUpdateEndEntity
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleUpdateStartEntity
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleWaypointModel
import com.cytavel.vehiclemap.component.sctx.mode.WaypointInfoModel
import com.cytavel.vehiclemap.component.ubt.MapUbt
import com.cytavel.vehiclemap.component.sctx.ubtNaviModel
import com.cytavel.vehiclemap.component.sctx.ubtNaviSettings
import com.cytavel.vehiclemap.model.galileo.GalileoUtils
import com.cytavel.vehiclemap.util.dp2px as toPixel
import com.cytavel.vehiclemap.util.dp2px as toPixelSize
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.codehaus.jackson.map.ObjectMapper

/**
 * 说明:高德打车导航组件
 *
 * Driver-side SCTX map fragment built on the AMap navigation SDK.
 * Driver-side map fragment that links the order model to a DriverRouteManager and navi view, and
 * acts as the listener for navigation, parallel-road and navi-view events.
 */
class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener,
    ParallelRoadListener, SCTXNaviViewListener {


    private var mIsPaused = false
    private var mIsVisible = false
    private var mIsAttached = false

    /**
     * 地图缩放管理类
     */
    internal var zoomToSpanManager: VehicleZoomToSpanManagerGD? = null
    private var mRefreshJob: Job? = null
    /**
     * Filled on first use by getStartPointBitmapDescriptor and shared by the route overlay and the
     * first pickup waypoint style; onDestroy recycles it.
     */
    private var mStartPointBitmapDescriptor: BitmapDescriptor? = null
    /**
     * Filled on first use by getEndPointBitmapDescriptor and shared by the route overlay and the
     * last drop-off waypoint style; onDestroy recycles it.
     */
    private var mEndPointBitmapDescriptor: BitmapDescriptor? = null
    private var mNaviStarted = false

    /**
     * Written by notifyParallelRoad. It is 0 when neither the parallel nor the elevated flag is
     * set, 1 when the parallel flag is set (alone or with the elevated flag), and 2 when only the
     * elevated flag is set.
     */
    private var mRouteIndex = 0
    /**
     * Holds the address-label marker that addPaxOrderMarkers adds at a passenger pickup point
     * (selector 0). releaseNaviMarkers removes and destroys it.
     */
    private var mCarMarker: Marker? = null
    /**
     * Bitmap of the pickup address label shown by mCarMarker. releaseNaviMarkers recycles it and
     * sets it to null, so a second release does not recycle it again.
     */
    private var iconDescriptor: BitmapDescriptor? = null
    /**
     * Holds the address-label marker that addPaxOrderMarkers adds at a passenger drop-off point
     * (selector 1), drawn at zIndex 4 so it sits above the pickup label at 3.
     */
    private var endMarker: Marker? = null
    /**
     * Bitmap of the drop-off address label. It is recycled and nulled in releaseNaviMarkers, and
     * recycled again in onDestroy if it is still set.
     */
    private var endIcon: BitmapDescriptor? = null
    /**
     * Latest location passed to onLocationChange, including null when the engine reports none.
     */
    internal var lastLocation: AMapNaviLocation? = null
    /**
     * Set when onArrivedWayPoint reports index 0 and cleared by every successful route
     * calculation. While it is true, updateNaviInfo posts -1 for distance and time instead of real
     * values.
     */
    private var hasArrivedWaypoint = false

    /**
     * 页面ubt工具类 / 导航UBT 类
     */
    internal var naviUbtUtil: HLNaviUbtUtil? = null

    /**
     * ubt
     */
    private var ubtBizInfo: HLSCTXUbtBizInfo? = null

    /**
     * 定位点
     */
    private var naviLocation: HLNaviLocation? = null
    /**
     * Copy of the latest non-null engine location. isSpeedAbove reads its speed when comparing
     * against camera limits.
     */
    private var carLocation: HLNaviCarLocation? = null

    /**
     * 当前播报模式
     * @see com.cytavel.vehicle.middle.amap.navi.config.BroadcastMode
     */
    private var broadcastMode = 0

    /**
     * 测速摄像头是否处于超速状态
     */
    private var mIsInitialized = false

    /**
     *  是否进行一个超速还是不超速
     */
    private var intervalOverSpeed = false
    private var isEnabledEventStatistics = false
    private var mHasDrawnRoute = false
    /**
     * initSCTX creates it when null and reuses it on later refreshes. onDestroyView destroys it
     * and sets it to null, so the next initSCTX builds a fresh one with a fresh callback setup.
     */
    internal var driverRouteManager: DriverRouteManager? = null

    /**
     * 用于记录最新的导航设置
     */
    private var naviSettingModel: NaviSettingModel? = null

    /**
     * 导航视图
     */
    internal var naviView: HLSCTXNaviView? = null

    /**
     * ui部分配置项
     */
    private var uiOptions: HLVehicleDriverSCTXUIOptions? = null

    /**
     * 自定义导航视图
     */
    private var customNaviView: VehicleCustomNaviView? = null

    /**
     * 关闭导航按钮
     */
    private var closeButton: ImageView? = null

    /**
     * 刷新按钮
     */
    internal var mOverviewView: ImageView? = null
    private var mWayPointInfoList: List<WayPointInfo>? = null
    private var mWaypointUpdated = false

    /**
     * Default padding made from the dp values 50, 240, 50 and 200. newInstance replaces it with
     * the UI options' padding when one is given, and initSCTX and the zoom-to-span managers read
     * it.
     */
    private var mapPadding = IVehicleMap.Padding(toPixel(50), toPixel(240), toPixel(50), toPixel(200))
    private val isOrderFinish by lazy { MutableLiveData<Boolean>() }
    private var mOrderStatus = 99
    private var mCurrentOrderId = ""
    private var mIsFirstRoute = true
    private var mIsFirstLocation = true
    private var mRouteId = ""

    /**
     * 协程
     */
    private val coroutineSupport = CoroutineSupport()

    /**
     * 是否显示刷新按钮
     */
    private var mIsFirstLoad = true
    private val mSwitchNaviHandler by lazy { object : Handler(Looper.getMainLooper()) {} }
    internal val mPaxPositionManagerMap by lazy { HashMap<String, HitchPaxPositionManager>() }
    /**
     * Used as the car icon of the route overlay in createRouteOverlayOptions; onDestroy recycles
     * it unconditionally, which first creates it if it was never used.
     */
    internal val mPaxIconBitmapDescriptor: BitmapDescriptor
            by lazy { BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_pax) }
    private val mCarIconBitmapDescriptor: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_taxi_res)
    }
    /**
     * onDestroy removes and destroys every marker held here before clearing the map.
     */
    internal val mPaxMarkerMap by lazy { HashMap<String, Marker>() }
    private val mWaypointStartBitmapDescriptor1: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_start1)
    }
    private val mWaypointEndBitmapDescriptor1: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_end1)
    }
    private val mWaypointStartBitmapDescriptor2: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_start2)
    }
    private val mWaypointEndBitmapDescriptor2: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_end2)
    }
    /**
     * Icon for intermediate pickup waypoints in buildWayPoints. The first waypoint is restyled
     * with the start-point icon when it is a pickup.
     */
    private val mWaypointStartBitmapDescriptor: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_start)
    }
    /**
     * Icon for intermediate drop-off waypoints in buildWayPoints. The last waypoint is restyled
     * with the end-point icon when it is a drop-off.
     */
    private val mWaypointEndBitmapDescriptor: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_end)
    }
    /**
     * Text colour of the address labels drawn by createAddressIcon.
     */
    private val mColorFF242729: Int by lazy { Color.parseColor("#FF242729") }
    /**
     * initSCTX sets this to true at its start, and its launched coroutine sets it back to false
     * after settings and order state are applied. checkInitializingFinish polls it, so status
     * updates and view-mode switches wait for a running initialisation to finish.
     */
    private val initializing: AtomicBoolean by lazy { AtomicBoolean(false) }
    /**
     * One options object shared by applyNaviAngleMode, applyNaviViewMapMode, setAutoZoom and
     * initSCTX. Its changes reach the navi view only when applyNaviSetting passes it to
     * setSCTXNaviViewOptions.
     */
    private val mSctxNaviViewOptions: SCTXNaviViewOptions by lazy { SCTXNaviViewOptions() }

    /**
     * The same instance must be passed to both observeForever and removeObserver, or removal will
     * not match the registration.
     */
    private val statusObserver = Observer<Boolean> { onNaviBackgroundChanged(it) }

    /**
     * Set by setOrderActive. While it is true, refresh and refreshForced clear the address markers
     * after re-initialising, and updatePaxOrderMarkers decides which passenger positions are
     * shown.
     */
    internal val mIsEnabledAutoShowPaxPosition: AtomicBoolean by lazy { AtomicBoolean(false) }
    /**
     * The fragment's own order copy. refresh deep-copies incoming models into it and skips models
     * that compare equal to it. Status changes write into this copy's passenger map.
     */
    internal var orderInfo: HLVehicleOrderInfoModel? = HLVehicleOrderInfoModel()
    private var mWaypointList: MutableList<HLVehicleWaypointModel> = ArrayList()

    /**
     * Given to the route manager when initSCTX creates one. Only the location, voice-text, GPS,
     * navi-info, arrival and route-calculation callbacks are forwarded to this fragment's listener
     * methods; every other callback here has an empty body.
     */
    private val mDriverRouteCallback: DriverRouteManager.DriverRouteCallback by lazy {
        object : DriverRouteManager.DriverRouteCallback {

            override fun drawPaxOrderPath(paxOrderId: String, aMapNaviPath: AMapNaviPath?) {

            }

            override fun removePaxOrderPath(paxOrderId: String) {

            }

            override fun clearDriveRouteOverlay() {

            }

            override fun onReCalculateRouteForYaw() {}
            override fun onPlanStart(order: AmapOrder?) {}
            override fun onStateChanged(hasDriverOrder: Boolean, isReleaseRouteSuccess: Boolean) {

            }
            override fun onStartNaviSuccess() {

            }
            override fun onStopNaviSuccess() {

            }
            override fun onStartNaviError(
                order: AmapOrder?,
                code: Int,
                errorMsg: String?
            ) {

            }
            override fun onUpdateAimlessModeElecCameraInfo(camerInfo: AMapNaviCameraInfo?) {

            }
            override fun onUpdateAimlessModeCongestionInfo(congestionInfo: AMapNaviTrafficFacilityInfo?) {

            }
            override fun onSetDriveRouteSuccess(strategyMap: MutableMap<Int, MutableList<Int>>?) {

            }
            override fun onSetDriveRouteError(errorMsg: String?) {

            }
            override fun onServiceSetDriveRoute() {

            }
            override fun onDriverOrderStatus(status: Int, paxOrderNum: Int, paxOrderIds: MutableList<String>?) {

            }
            override fun onLocationChanged(location: AMapNaviLocation?) {
                this@HLVehicleDriverSCTXMapFragmentGD.onLocationChange(location)
            }
            override fun onGetNavigationText(type: Int, text: String?) {
                // Voice text is dropped while updateIntervalCameraInfo has marked the driver as
                // over the interval-camera speed.
                if (!intervalOverSpeed) {
                    this@HLVehicleDriverSCTXMapFragmentGD.onGetNavigationText(type, text)
                }
            }
            override fun onGpsOpenStatus(enabled: Boolean) {
                this@HLVehicleDriverSCTXMapFragmentGD.onGpsOpenStatus(enabled)
            }
            override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {
                this@HLVehicleDriverSCTXMapFragmentGD.onNaviInfoUpdate(naviInfo)
            }
            override fun onDriverNeedFeedBack(order: AmapOrder?) {

            }
            override fun onDriverOneOrderFinished(paxOrderId: String, paxOrderStatus: Int) {

            }
            override fun onUpdateAimlessModeStatistics(simplifiedCameraInfo: AMapNaviTrafficFacilityInfo?) {

            }
            override fun onArriveDestination() {
                this@HLVehicleDriverSCTXMapFragmentGD.onArriveDestination()
            }
            override fun onCalculateRouteSuccess(routeId: IntArray?) {
                this@HLVehicleDriverSCTXMapFragmentGD.onCalculateRouteSuccess(routeId)
            }

            override fun onCalculateRouteFailure(code: Int, errorMsg: String?) {
                // Only the failure code is forwarded, so it reaches the Int overload, and the
                // error message is not passed on.
                this@HLVehicleDriverSCTXMapFragmentGD.onCalculateRouteFailure(code)
            }

        }
    }

    /**
     * Runs once the fragment is resumed. It re-initialises with the current orderInfo, clears
     * address markers when auto passenger display is on, and then runs the refresh click action.
     * The try catches only errors thrown while launching, not errors inside the coroutine.
     */
    private fun refreshForced() {
        try {
            lifecycleScope.launchWhenResumed {
                orderInfo?.let {
                    initSCTX(it)
                }
                if (mIsEnabledAutoShowPaxPosition.get()) {
                    clearNavigation()
                }
                triggerRefresh()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Applies only to driverOrderType 0. The old zoom manager is destroyed and SDK auto zoom is
     * turned back on. The first passenger order at status 40 creates a new manager in mode 0 and
     * turns SDK auto zoom off. Orders seen before that one are not forwarded; with A at 20 and
     * then B at 40, only B reaches updatePaxOrderStatus.
     */
    private fun updateZoomToSpan() {
        orderInfo?.run {
            if (driverOrderType != 0) return
            zoomToSpanManager?.onDestroy()
            zoomToSpanManager = null
            driverRouteManager?.setAutoZoomToSpanEnable(true)
            paxOrderMap.values.forEach {
                if (it.orderStatus == 40 && zoomToSpanManager == null) {
                    naviView?.map?.let { map ->
                        driverRouteManager?.run {
                            zoomToSpanManager =
                                VehicleZoomToSpanManagerGD(this@HLVehicleDriverSCTXMapFragmentGD, this, map, mapPadding, 0)
                            setAutoZoomToSpanEnable(false)
                        }
                    }
                }
                zoomToSpanManager?.updatePaxOrderStatus(it.orderId, it.orderStatus)
            }
        }
    }

    /**
     * showPaxPosition and hidePaxPosition each launch on lifecycleScope, so markers change only
     * once the fragment is resumed.
     */
    private fun updatePaxOrderMarkers() {
        orderInfo?.run {
            paxOrderMap.values.forEach {
                // Passenger position is shown up to status 40, except for cancelled (-1) orders
                if (it.orderStatus <= 40 && it.orderStatus != -1) {
                    showPaxPosition(it)
                } else {
                    hidePaxPosition(it)
                }
            }
        }
    }

    /**
     * Called by buildWayPoints before it adds new address markers, and by clearNavigation. Only
     * the descriptor fields are set to null; the marker fields keep their references.
     */
    private fun releaseNaviMarkers() {
        mCarMarker?.apply {
            remove()
            destroy()
        }
        iconDescriptor?.recycle()
        iconDescriptor = null

        endMarker?.apply {
            remove()
            destroy()
        }
        endIcon?.recycle()
        endIcon = null
    }

    /**
     * Creates the descriptor on first call and caches it, so every caller shares the one instance
     * that onDestroy recycles.
     */
    private fun getStartPointBitmapDescriptor(): BitmapDescriptor {
        return mStartPointBitmapDescriptor
            ?: BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_start0)
                .apply { mStartPointBitmapDescriptor = this }
    }

    /**
     * Same lazy caching as the start-point descriptor, for the end-point icon.
     */
    private fun getEndPointBitmapDescriptor(): BitmapDescriptor {
        return mEndPointBitmapDescriptor
            ?: BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_end0)
                .apply { mEndPointBitmapDescriptor = this }
    }

    /**
     * The margin set here is replaced in initSCTX by mapPadding, so these margin values apply only
     * to options used elsewhere.
     */
    private fun createRouteOverlayOptions() = RouteOverlayOptions().apply {
        carIcon(mPaxIconBitmapDescriptor)
        startPointIcon(getStartPointBitmapDescriptor())
        endPointIcon(getEndPointBitmapDescriptor())
        routeLineWidth(toPixel(28))
        infoWindowAdapter(object : AMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker?): View? = null
            override fun getInfoContents(marker: Marker?): View? = null
        })
        margin(toPixel(30), toPixel(150), toPixel(30), toPixel(40))
    }

    /**
     * Called from onViewCreated and, delayed, from onInitViewClicked. Each call installs the click
     * listeners again, replacing the earlier ones. A broadcast mode of 0 in uiOptions is skipped
     * and leaves the current mode in place.
     */
    private fun bindViews() {
        uiOptions?.run {
            if (this.broadcastMode != 0) {
                setBroadcastMode(this.broadcastMode)
            }
        }
        naviView?.run {
            setLazyOverviewButtonView(
                this@HLVehicleDriverSCTXMapFragmentGD.view?.findViewById<OverviewButtonView>(R.id.overviewButton)
            )
            // The fragment receives navi-view events such as view-mode changes, the overview click
            // and cross or lane display.
            setSCTXNaviViewListener(this@HLVehicleDriverSCTXMapFragmentGD)
        }
        // The close button goes through the activity's back handling instead of calling finish
        // directly.
        closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        view?.findViewById<LinearLayout>(R.id.ll_navi_setting)?.setOnClickListener { onNaviSettingButtonClick(it) }
        view?.findViewById<ImageView>(R.id.parallelView)?.setOnClickListener {
            // Each parallel-road button passes its own type, 1 here and 2 below. Both do nothing
            // while aMapNavi is null.
            aMapNavi?.switchParallelRoad(1)
        }
        view?.findViewById<ImageView>(R.id.parallelViewAbove)?.setOnClickListener {
            aMapNavi?.switchParallelRoad(2)
        }
        // Forces a full re-initialisation of the current order, followed by the refresh action.
        view?.findViewById<LinearLayout>(R.id.ll_navi_refresh)?.setOnClickListener {
            refreshForced()
        }
        // Puts the navi view back into its locked follow mode.
        mOverviewView?.setOnClickListener {
            naviView?.recoverLockMode()
        }
    }


    private var lastNaviLocation: AMapNaviLocation? = null

    /**
     * Registers the observer from a coroutine on coroutineSupport. Because observeForever ignores
     * lifecycle, the registration lasts until removeBackgroundObserver runs in onDestroyView.
     */
    private fun addBackgroundObserver() {
        coroutineSupport.launch {
            try {
                AppState.getInstance().backGroundState.observeForever(statusObserver)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    private fun removeBackgroundObserver() {
        coroutineSupport.launch {
            try {
                AppState.getInstance().backGroundState.removeObserver(statusObserver)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * 监听地图刷新完成
     */
    private suspend fun checkInitializingFinish(): Boolean {
        // The do-while waits at least 10 ms even when no initialisation is running, then keeps
        // polling every 10 ms while the flag is set. It resumes only with true, so callers that
        // test the result always go ahead once the wait ends.
        return suspendCancellableCoroutine<Boolean> { continuation ->
            lifecycleScope.launch {
                do {
                    // 如果是正在刷新，循环等待，不能做其他处理
                    delay(10)
                } while (initializing.get())
                continuation.resume(true)
            }
        }
    }

    /**
     * 初始化界面View调用Action
     */
    private fun onInitViewClicked(view: View) {
        // Binding is deferred through runDelayed, so any listeners bound before this call stay
        // until the delayed bindViews replaces them.
        runDelayed {
            bindViews()
        }
    }

    /**
     * 将map转为json字符串
     */
    private fun hashMapToJsonStr(params: HashMap<String, out Any?>): String {
        // Serialises with Jackson. Any error gives empty text, which reportBusinessInfo still
        // passes to the UBT helper.
        return try {
            ObjectMapper().writeValueAsString(params)
        } catch (ex: Exception) {
            EMPTY_TEXT
        }
    }

    private fun setBroadcastMode(newMode: Int) {
        // isMuted and broadcastMode are recorded even when aMapNavi is still null, so the chosen
        // mode is kept without an engine.
        isMuted = newMode == BroadcastMode.muteMode()
        if (aMapNavi != null) {
            aMapNavi?.setBroadcastMode(newMode)
        }
        // The SDK value is kept as well, so broadcast and route-success events report the same
        // mode as the engine uses.
        broadcastMode = newMode
    }

    /**
     * Looks up the current link through step and link index on the engine's path to get road class
     * and link type. Any missing part of the path leaves both as DEFAULT. ETA precedence runs:
     * -1/-1 after reaching waypoint index 0; otherwise the first via point; otherwise the whole
     * remaining path. For example, via points at 1200 m/180 s and 5000 m/600 s give an ETA of 1200
     * and 180.
     */
    private fun updateNaviInfo(naviInfo: NaviInfo) {
        val step = naviInfo.curStep
        val link = naviInfo.curLink
        val currentAmapNaviLink = aMapNavi?.naviPath?.steps?.get(step)?.links?.get(link)
        val roadClass = currentAmapNaviLink?.roadClass
        val linkType = currentAmapNaviLink?.linkType
        val etaBasicInfo = etaLiveData()
        val naviExtendInfo = naviInfoLiveData()
        val naviExtendInfoModel = HLVehicleNaviInfoModel()

        if (hasArrivedWaypoint) {
            etaBasicInfo.postValue(HLVehicleEtaInfoModel(-1, -1))
            naviExtendInfoModel.remainingDistance = -1
            naviExtendInfoModel.estimatedTime = -1
        } else if (naviInfo.toViaInfo != null && naviInfo.toViaInfo.isNotEmpty()) {
            etaBasicInfo.postValue(
                HLVehicleEtaInfoModel(naviInfo.toViaInfo[0].distance, naviInfo.toViaInfo[0].time)
            )
            naviExtendInfoModel.remainingDistance = naviInfo.toViaInfo[0].distance
            naviExtendInfoModel.estimatedTime = naviInfo.toViaInfo[0].time
        } else {
            etaBasicInfo.postValue(
                HLVehicleEtaInfoModel(naviInfo.pathRetainDistance, naviInfo.pathRetainTime)
            )
            naviExtendInfoModel.remainingDistance = naviInfo.pathRetainDistance
            naviExtendInfoModel.estimatedTime = naviInfo.pathRetainTime
        }
        naviExtendInfoModel.roadClass = toRoadClass(roadClass)
        naviExtendInfoModel.linkType = toLinkType(linkType)

        naviExtendInfo.postValue(naviExtendInfoModel)

        // The waypoint list is posted only when the engine sends via-point info. The summary
        // LiveData receives the first entry, which is the next via point.
        val waypoints = arrayListOf<WaypointInfoModel>()

        naviInfo.toViaInfo?.forEach {
            waypoints.add(WaypointInfoModel(it.viaIndex, it.distance, it.time))
        }

        if (waypoints.size > 0) {
            waypointLiveData().postValue(waypoints)
            waypointSummaryLiveData().postValue(waypoints.first())
        }
    }

    /**
     * 车头朝向
     */
    private fun applyNaviAngleMode(naviAngleMode: SCTXNaviViewOptions.NaviAngleMode) {
        // Changes only the shared options object; nothing reaches the view until applyNaviSetting
        // pushes the options.
        mSctxNaviViewOptions.naviAngleMode = naviAngleMode
    }

    /**
     * 设置地图日夜模式
     */
    private fun applyNaviViewMapMode(naviViewMapMode: SCTXNaviViewOptions.NaviViewMapMode) {
        // Same as the angle mode: only the in-memory options change here.
        mSctxNaviViewOptions.naviViewMapMode = naviViewMapMode
    }

    /**
     * 应用导航设置选项
     */
    private fun applyNaviSetting(settingModel: NaviSettingModel?) {
        // The first call with a non-null setting applies everything and pushes the options to the
        // view. Later calls apply only the fields that differ from the stored setting, and push
        // options only when zoom, tracking or map mode changed. A null argument changes nothing
        // but still uploads settings. Strategy codes map 0 to congestion, 2 to highway, 1 to cost
        // and 3 to high speed.
        val currentSetting = naviSettingModel

        if (currentSetting == null && settingModel != null) {
            /** 第一次进页面进行设置 */
            applyPathPlanningStrategy(
                settingModel.drivingStrategy.contains(0),
                settingModel.drivingStrategy.contains(2),
                settingModel.drivingStrategy.contains(1),
                settingModel.drivingStrategy.contains(3),
                false
            )
            // Setting codes map 0 to detail, 1 to concise and 2 to mute; any other value falls
            // back to detail.
            setBroadcastMode(
                when (settingModel.broadcastMode) {
                    0 -> BroadcastMode.detailMode()
                    1 -> BroadcastMode.conciseMode()
                    2 -> BroadcastMode.muteMode()
                    else -> BroadcastMode.detailMode()
                }
            )
            setAutoZoom(settingModel.autoZoomMap)
            // Tracking mode 0 and any unknown value give car-up, and 1 gives north-up.
            val angleMode = when (settingModel.trackingMode) {
                0 -> SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE
                1 -> SCTXNaviViewOptions.NaviAngleMode.NORTH_UP_MODE
                else -> SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE
            }
            applyNaviAngleMode(angleMode)
            // Map mode 1 gives day, 2 gives night, and 0 or any unknown value gives automatic.
            val mapMode = when (settingModel.mapViewModeType) {
                1 -> SCTXNaviViewOptions.NaviViewMapMode.DAY
                2 -> SCTXNaviViewOptions.NaviViewMapMode.NEIGHT
                0 -> SCTXNaviViewOptions.NaviViewMapMode.AUTO
                else -> SCTXNaviViewOptions.NaviViewMapMode.AUTO
            }
            applyNaviViewMapMode(mapMode)
            naviView?.setSCTXNaviViewOptions(mSctxNaviViewOptions)
            // Stored only after the strategy call above. That first applyPathPlanningStrategy
            // therefore sees no stored setting and skips reCalculateRoute, while later strategy
            // changes do recalculate.
            naviSettingModel = settingModel
        } else if (currentSetting != null && settingModel != null) {
            val oldStrategy: List<Int>? = currentSetting.drivingStrategy
            // Replans when the old list is missing, when the sizes differ, or when a new entry is
            // absent from the old list. A reordered list such as [0,2] to [2,0] does not replan;
            // [0] to [1] does.
            if (oldStrategy == null || oldStrategy.size != settingModel.drivingStrategy.size
                || (settingModel.drivingStrategy.isNotEmpty() && settingModel.drivingStrategy.any { !oldStrategy.contains(it) })
            ) {
                applyPathPlanningStrategy(
                    settingModel.drivingStrategy.contains(0),
                    settingModel.drivingStrategy.contains(2),
                    settingModel.drivingStrategy.contains(1),
                    settingModel.drivingStrategy.contains(3),
                    false
                )
            }
            if (currentSetting.broadcastMode != settingModel.broadcastMode) {
                val newMode = when (settingModel.broadcastMode) {
                    0 -> BroadcastMode.detailMode()
                    1 -> BroadcastMode.conciseMode()
                    2 -> BroadcastMode.muteMode()
                    else -> BroadcastMode.detailMode()
                }
                setBroadcastMode(newMode)
            }

            if (currentSetting.autoZoomMap != settingModel.autoZoomMap) {
                setAutoZoom(settingModel.autoZoomMap)
            }
            if (currentSetting.trackingMode != settingModel.trackingMode) {
                val newMode = when (settingModel.trackingMode) {
                    0 -> SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE
                    1 -> SCTXNaviViewOptions.NaviAngleMode.NORTH_UP_MODE
                    else -> SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE
                }
                applyNaviAngleMode(newMode)
            }

            if (currentSetting.mapViewModeType != settingModel.mapViewModeType) {
                val newMode = when (settingModel.mapViewModeType) {
                    1 -> SCTXNaviViewOptions.NaviViewMapMode.DAY
                    2 -> SCTXNaviViewOptions.NaviViewMapMode.NEIGHT
                    0 -> SCTXNaviViewOptions.NaviViewMapMode.AUTO
                    else -> SCTXNaviViewOptions.NaviViewMapMode.AUTO
                }
                this@HLVehicleDriverSCTXMapFragmentGD.applyNaviViewMapMode(newMode)
            }

            // The options object is pushed once, after all three view-related fields are compared.
            if (currentSetting.autoZoomMap != settingModel.autoZoomMap
                || currentSetting.trackingMode != settingModel.trackingMode
                || currentSetting.mapViewModeType != settingModel.mapViewModeType
            ) {
                naviView?.setSCTXNaviViewOptions(mSctxNaviViewOptions)
            }
            naviSettingModel = settingModel
        }
        // Runs on every call, including unchanged or null settings, so each settings screen result
        // is reported.
        uploadNaviSettings()
    }

    /**
     * 上报订单数据到ubt
     */
    private fun reportBusinessInfo(bizInfo: HLSCTXUbtBizInfo) {
        // A failure while building or sending the business info is printed and dropped; with
        // naviUbtUtil null nothing is sent.
        try {
            // The business scene is the string from mapStatusCode, and the order ids are sent as
            // received.
            val businessMap = hashMapOf(
                "business_line" to bizInfo.bizType,
                "business_sce" to bizInfo.orderStatus,
                "paxOrderId" to bizInfo.paxOrderId,
                "driverOrderId" to bizInfo.driverOrderId
            )
            naviUbtUtil?.setBusinessInfo(hashMapToJsonStr(businessMap))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * AB实验开关
     */
    private var abTestEnabled = false

    /**
     * The list from the last buildWayPoints call. Status updates and initSCTX reset it to null,
     * and onNaviInfoUpdate hands it to the custom navi view.
     */
    private var wayPointInfos: List<WayPointInfo>? = null

    /**
     * Kept in step with the SDK waypoint list by buildWayPoints, in passenger sequence order. For
     * driverOrderType 1 its last entry is the navigation target. onDestroy sets it to null, after
     * which every ?. use here does nothing.
     */
    private var waypointModels: MutableList<HLVehicleWaypointModel>? = ArrayList()

    /**
     * True only with the route-guide AB switch on, order type 0 and passenger status 20. It
     * enables the online car-hailing plan route, and UBT route events then report strategy 10000
     * instead of baseRouteIndex.
     */
    private var isOrderReady = false

    private var isNaviPaused = false

    /**
     * Set by updatePointPosition so the following initSCTX skips
     * HLVehicleSelfStudyDriverManager.obtain once and clears the flag again.
     */
    private var isCancelled = false

    /**
     * 导航引擎: 高德导航
     */
    internal var aMapNavi: AMapNavi? = null

    internal var job: Job? = null

    private var padding: IVehicleMap.Padding? = null

    /**
     * Holds the last applied path strategy: 10 for the grey default plan, otherwise the SDK's
     * converted value. uploadNaviSettings and the route UBT events report it.
     */
    private var baseRouteIndex = 0

    private fun onNaviBackgroundChanged(isBackground: Boolean) {
        naviUbtUtil?.ubtNaviBackground(isBackground)
    }

    /**
     * Each result with code 1001 uses up one retry from the shared counter while it is above zero;
     * a counter of 2 allows two recalculations. Code 0 records the current path id.
     */
    private fun onCalculateRouteResult(result: Pair<Int, *>) {
        // Recalculate the route while the counter still allows it
        if (1001 == result.first && reCalcCounter().get() > 0) {
            reCalcCounter().decrementAndGet()
            driverRouteManager?.reCalculateRoute()
        }
        if (result.first == 0) {
            aMapNavi?.naviPath?.let {
                HLVehicleSelfStudyDriverManager.recordPathId(it.pathid)
            }
        }
    }

    /**
     * Applies one passenger status change. It drops cached waypoints, writes the status into the
     * model and gives the model to the self-study manager. It then maps the status to
     * route-manager calls by order type, updates the navigation target and reports UBT business
     * info. It must run after initSCTX has created the route manager; before that, every route
     * call here does nothing.
     */
    internal fun onOrderStatusUpdated(
        model: HLVehicleOrderInfoModel,
        pair: Pair<Int, HLVehiclePaxOrderInfoModel>
    ) {
        // Reset the cached waypoints
        wayPointInfos = null
        waypointModels?.clear()
        model.syncGDNavigationRoute = true
        // Does nothing when the id is not in the map, as with the empty models from
        // onOrderCanceled and resetOrderState. For those statuses onOrderStatusChanged has already
        // written every order.
        model.paxOrderMap[pair.second.orderId]?.orderStatus = pair.first
        HLVehicleSelfStudyDriverManager.updateOrderInfo(model)
        isOrderReady =
            abTestEnabled && model.driverOrderType == 0 && pair.first == 20
        driverRouteManager?.let {
            it.setOnlineCarHailingPlanRouteEnable(isOrderReady)
        }
        // Order type 1: 170 and 180 set state 4; -1, 20, 40, 50 and 60 rebuild the waypoint list;
        // any other status changes no route state.
        when (model.driverOrderType) {
            1 -> {
                when (pair.first) {
                    170, 180 -> {
                        driverRouteManager?.setOrderState(4)
                    }
                    -1, 20, 40, 50, 60 -> {
                        driverRouteManager?.setWayPoints(buildWayPoints(model))
                    }
                }
            }
            // Order type 0: 20 becomes state 1, 40 becomes 2, 50 becomes 3, and -1, 60, 170 and
            // 180 become 4; any other status becomes 0.
            0 -> {
                driverRouteManager?.setOrderState(
                    when (pair.first) {
                        40 -> {
                            2
                        }
                        20 -> {
                            1
                        }
                        50 -> {
                            3
                        }
                        -1, 60, 170, 180 -> {
                            4
                        }
                        else -> {
                            0
                        }
                    }
                )
            }
        }
        // Must follow the waypoint rebuild above, because for order type 1 the new target is the
        // last rebuilt waypoint.
        updateNaviLocation(model, pair)
        //订单信息埋点
        val bizInfo = HLSCTXUbtBizInfo()
        bizInfo.bizType = BIZ_TYPE_DRIVING
        bizInfo.orderStatus = mapStatusCode(pair.first)
        bizInfo.driverOrderId = model.driverOrderId
        bizInfo.paxOrderId = pair.second.orderId
        reportBusinessInfo(bizInfo)
        ubtBizInfo = bizInfo
    }

    /**
     * The second argument picks the marker, 0 for pickup and 1 for drop-off, not an order status.
     * A point with a latitude or longitude of exactly 0.0, or an empty name, gets no marker. The
     * map comes from the navi view found in the layout at each call.
     */
    private fun addPaxOrderMarkers(paxOrderId: String, orderStatus: Int) {
        val paxOrderInfo = orderInfo?.paxOrderMap?.get(paxOrderId) ?: return
        when (orderStatus) {
            0 -> {
                val startLatLng = paxOrderInfo.startLatLng
                val startName = paxOrderInfo.startName
                if (startLatLng.lat != 0.0
                    && startLatLng.lng != 0.0
                    && startName != ""
                ) {
                    mCarMarker = view
                        ?.findViewById<HLSCTXNaviView>(R.id.sctxNaviView)
                        ?.map
                        ?.addMarker(
                            MarkerOptions()
                                .position(LatLng(startLatLng.lat, startLatLng.lng))
                                .icon(
                                    createAddressIcon(startName)
                                        .apply {
                                            iconDescriptor = this
                                        }
                                )
                                .zIndex(3f)
                                .anchor(0f, 0.2f)
                        )
                }
            }
            1 -> {
                val endLatLng = paxOrderInfo.endLatLng
                val endName = paxOrderInfo.endName
                if (endLatLng.lat != 0.0
                    && endLatLng.lng != 0.0
                    && endName != ""
                ) {
                    endMarker = view
                        ?.findViewById<HLSCTXNaviView>(R.id.sctxNaviView)
                        ?.map
                        ?.addMarker(
                            MarkerOptions()
                                .position(LatLng(endLatLng.lat, endLatLng.lng))
                                .icon(
                                    createAddressIcon(endName)
                                        .apply {
                                            endIcon = this
                                        }
                                )
                                .zIndex(4f)
                                .anchor(0f, 0.2f)
                        )
                }
            }
        }
    }

    /**
     * The ids are MD5-encoded before going to the self-study manager. The local passenger order
     * gets the new point, and a null point writes 0.0 coordinates and empty strings. The view mode
     * current before refreshForced is then requested again; both switch methods wait for
     * initialisation first.
     */
    private fun updatePointPosition(
        driverOrderId: String = "",
        paxOrderId: String = "",
        point: HLSCTXPosition? = null,
        pointType: HLSCTXPointType = HLSCTXPointType.END
    ) {
        val updatePoint = HLSCTXUpdatePointEntity().apply {
            this.driverOrderId = MD5Utils.encode(driverOrderId)
            this.paxOrderId = MD5Utils.encode(paxOrderId)
            this.point = point
            this.pointType = pointType
        }
        // Makes the re-initialisation started below skip obtain once, since the update was already
        // passed on just after this.
        isCancelled = true
        HLVehicleSelfStudyDriverManager.updatePoint(updatePoint)
        val order = orderInfo ?: return
        order.paxOrderMap[paxOrderId]
            ?.apply {
                when (pointType) {
                    HLSCTXPointType.START -> {
                        startLatLng = VehicleLatLng(point?.lat ?: 0.0, point?.lng ?: 0.0)
                        startName = point?.shortAddress ?: ""
                        startPOIId = point?.poiId ?: ""
                    }
                    HLSCTXPointType.END -> {
                        endLatLng = VehicleLatLng(point?.lat ?: 0.0, point?.lng ?: 0.0)
                        endName = point?.shortAddress ?: ""
                        endPOIId = point?.poiId ?: ""
                    }
                    else -> {
                    }
                }
            }
        naviView?.let {
            val currentMode = it.currentViewMode
            refreshForced()
            when (currentMode) {
                0 ->
                    switchToSctxMode()
                1 ->
                    switchToNaviMode()
            }
        }
    }

    /**
     * A null list sends nothing. Otherwise the whole sequence is sent as JSON under one business
     * key.
     */
    private fun publishWaypoints(waypointList: List<HLVehiclePaxOrderSequenceModel>?) {
        if (waypointList != null) {
            val ubtEvent = BasePointUbtEvent("sctx.driver.update.gdwaypoints", "ecoexpress")
            ubtEvent.addBusinessInfo(mapOf("waypointList" to GsonUtils.toJson(waypointList)))
            HiUBT.getInstance().track(ubtEvent)
        }
    }

    /**
     * Finds the passenger order by id. For 170 or 180 with an unknown id it falls back to the
     * first order. Nothing happens when no order is found or its status already matches. 180 sets
     * every order to -1 and 170 sets every order to 60; those, -1 and 60 update at once. Other
     * statuses, such as 50 from onPaxPickedUp, wait until the fragment is resumed and
     * initialisation is done.
     */
    private fun onOrderStatusChanged(pair: Pair<Int, HLVehiclePaxOrderInfoModel>) {
        val info = orderInfo ?: return
        val paxOrder = info.paxOrderMap[pair.second.orderId]
            ?: if (pair.first == 170 || pair.first == 180) info.paxOrderMap.values.firstOrNull() else null
        if (paxOrder != null && paxOrder.orderStatus != pair.first) {
            when (pair.first) {
                -1, 60 -> {
                }
                180 -> {
                    info.paxOrderMap.forEach { (_, u) ->
                        u.orderStatus = -1
                    }
                }
                170 -> {
                    info.paxOrderMap.forEach { (_, u) ->
                        u.orderStatus = 60
                    }
                }
                else -> {
                    // Apply the update once initialization has finished
                    lifecycleScope.launchWhenResumed {
                        if (checkInitializingFinish()) {
                            lifecycleScope.launchWhenResumed {
                                onOrderStatusUpdated(info, pair)
                            }
                        }
                    }
                    return
                }
            }
            onOrderStatusUpdated(info, pair)
        }
    }

    /**
     * When all four flags are false and the grey switch "taxi.path.plan.gaode" is "true", strategy
     * 10 is used; otherwise the engine converts the flags. Without an engine it returns early,
     * leaving baseRouteIndex unchanged and skipping recalculation. A recalculation happens only
     * once a setting has been stored.
     */
    private fun applyPathPlanningStrategy(
        qCongestion: Boolean,
        qHighway: Boolean,
        qCost: Boolean,
        qHighSpeed: Boolean,
        qHistory: Boolean = false
    ) {
        val isDefaultStrategy = !qCongestion && !qHighway && !qCost && !qHighSpeed
        driverRouteManager?.apply {
            setOnlineCarHailingPlanRouteEnable(isOrderReady)
            if (isDefaultStrategy && GalileoUtils.getGreyResult("taxi.path.plan.gaode").value == "true") {
                setPathPlanningStrategy(10)
                baseRouteIndex = 10
            } else {
                val strategy = aMapNavi?.strategyConvert(
                    qCongestion, qHighway, qCost, qHighSpeed, qHistory);
                strategy?.let {
                    setPathPlanningStrategy(it)
                    baseRouteIndex = it
                } ?: return
            }
            naviSettingModel?.let {
                reCalculateRoute()
            }
        }
    }

    /**
     * Draws the name into a bitmap through an off-screen StrokeTextView: up to 3 lines, at most
     * 160 dp wide, ellipsized at the end. The textSize getter returns pixels, so the stroke is a
     * sixth of the scaled size; at density 3, 12 sp gives 36 px and a stroke of 6.
     */
    private fun createAddressIcon(addStr: String): BitmapDescriptor {
        return StrokeTextView(activity).apply {
            textSize = 12f
            setStrokeColor(Color.WHITE)
            setStrokeWidth((this.textSize / 6).toInt())
            maxLines = 3
            maxWidth = toPixelSize(160)
            ellipsize = TextUtils.TruncateAt.END
            setPadding(toPixelSize(8), toPixelSize(5), toPixelSize(8), toPixelSize(5))
            setTextColor(mColorFF242729)// text color
            typeface = Typeface.DEFAULT_BOLD
            text = addStr
        }.let {
            BitmapDescriptorFactory.fromView(it)
        }
    }


    /**
     * POI id of the current navigation target, set by updateNaviLocation. It goes out with the
     * page-entry and route-success UBT events.
     */
    private var currentPoiId: String? = null

    /**
     * true:辅路
     * false:主路
     */
    private var auxRoadShown = false
    /**
     * True after the elevated flag 1 has been shown and false after flag 2, mirroring how
     * auxRoadShown follows the parallel flag.
     */
    private var elevatedRoadShown = false

    /**
     * Order type 0 targets the pickup point at status 20 and the destination for any other status.
     * When the passenger order or its point is missing, the POI id is already reset while
     * naviLocation keeps its old value. Order type 1 targets the last built waypoint.
     */
    private fun updateNaviLocation(model: HLVehicleOrderInfoModel, now: Pair<Int, HLVehiclePaxOrderInfoModel>) {
        when (model.driverOrderType) {
            0 -> {
                val paxOrder = model.paxOrderMap[now.second.orderId]
                naviLocation = when (now.first) {
                    20 -> {
                        currentPoiId = paxOrder?.startPOIId ?: ""
                        val loc = paxOrder?.startLatLng ?: return
                        HLNaviLocation().apply {
                            setLat(loc.lat)
                            setLng(loc.lng)
                        }
                    }
                    else -> {
                        currentPoiId = paxOrder?.endPOIId ?: ""
                        val loc = paxOrder?.endLatLng ?: return
                        HLNaviLocation().apply {
                            setLat(loc.lat)
                            setLng(loc.lng)
                        }
                    }
                }
            }
            1 -> {
                val waypoint = waypointModels?.lastOrNull()
                currentPoiId = waypoint?.poiId ?: ""
                val target = waypoint ?: return
                naviLocation = HLNaviLocation().apply {
                    this.setLat(target.lat)
                    this.setLng(target.lon)
                }
            }
        }
    }

    /**
     * The speed is truncated to Int before comparing, and no location yet counts as 0. For
     * example, 60.9 against a limit of 60 gives 60 > 60, which is false.
     */
    private fun isSpeedAbove(speedKilometerPerHour: Int): Boolean {
        return (carLocation?.speed?.toInt() ?: 0) > speedKilometerPerHour
    }

    /**
     * A null list sends nothing. The event name differs from publishWaypoints, so the two lists
     * can be told apart in tracking.
     */
    private fun reportWaypoints(list: List<HLVehicleWaypointModel>?) {
        if (list == null) return
        val event = BasePointUbtEvent("sctx.driver.update.gdwaypoints2", "ecoexpress")
            .apply {
                addBusinessInfo(mapOf("waypointList" to GsonUtils.toJson(list)))
            }
        HiUBT.getInstance().track(event)
    }

    /**
     * Status 20 gives "1", 50 gives "2" and 40 gives "3"; -1, 60, 170 and 180 give "4"; any other
     * value, null included, gives empty text.
     */
    private fun mapStatusCode(statusCode: Int?) = when (statusCode) {
        20 -> "1"
        50 -> "2"
        40 -> "3"
        -1, 180, 170, 60 -> "4"
        else -> ""
    }

    /**
     * Converts the SDK link type integer; null or an unknown value gives DEFAULT.
     */
    private fun toLinkType(type: Int?) = when (type) {
        0 -> HLLinkType.ORDINARY_ROAD
        1 -> HLLinkType.CHANNEL
        2 -> HLLinkType.TUNNEL
        3 -> HLLinkType.BRIDGE
        4 -> HLLinkType.VIADUCT
        else -> HLLinkType.DEFAULT
    }

    /**
     * Converts the SDK road class integer 0 to 9; null or any other value gives DEFAULT.
     */
    private fun toRoadClass(roadClass: Int?) = when (roadClass) {
        0 -> HLRoadClass.HIGH_WAY
        1 -> HLRoadClass.NATIONAL_WAY
        2 -> HLRoadClass.PROVINCIAL_WAY
        3 -> HLRoadClass.COUNTY_WAY
        4 -> HLRoadClass.TOWN_WAY
        5 -> HLRoadClass.COUNTY_AND_TOWN_WAY
        6 -> HLRoadClass.EXPRESS_WAY
        7 -> HLRoadClass.MAIN_WAY
        8 -> HLRoadClass.MINOR_WAY
        9 -> HLRoadClass.COMMON_WAY
        else -> HLRoadClass.DEFAULT
    }

    /**
     * Walks paxOrderSequence in order. Entries of type 0 add a pickup while the status is below 50
     * and not -1; entries of type 1 add a drop-off while it is below 60 and not -1. An order at
     * status 50 therefore keeps only its drop-off. The waypoint models are cleared and the address
     * markers released before the rebuild.
     */
    private fun buildWayPoints(model: HLVehicleOrderInfoModel): MutableList<WayPointInfo> {
        val l = mutableListOf<WayPointInfo>()
        waypointModels?.clear()
        releaseNaviMarkers()
        model.paxOrderSequence.forEach {
            when (it.sequenceType) {
                0 -> {
                    val order = model.paxOrderMap[it.paxOrderId]
                    if (order != null && order.orderStatus < 50 && order.orderStatus != -1) {
                        // An empty passenger id stays empty; any other id is MD5-encoded, matching
                        // the ids used elsewhere for the route manager.
                        var mId = ""
                        if (!TextUtils.isEmpty(it.paxOrderId)) {
                            mId = MD5Utils.encode(it.paxOrderId)
                        }
                        l += WayPointInfo(0, mId, LatLng(order.startLatLng.lat, order.startLatLng.lng)).apply {
                            setStyle(WayPointInfo.Style().apply {
                                setIcon(mWaypointStartBitmapDescriptor)
                                setAnchor(0.5f, 0.5f)
                            })
                        }
                        waypointModels?.add(
                            HLVehicleWaypointModel(
                                order.orderId,
                                order.startName,
                                order.startPOIId,
                                order.startLatLng.lat,
                                order.startLatLng.lng,
                                0
                            )
                        )
                    }
                }
                1 -> {
                    val order = model.paxOrderMap[it.paxOrderId]
                    if (order != null && order.orderStatus < 60 && order.orderStatus != -1) {
                        var mId = ""
                        if (!TextUtils.isEmpty(it.paxOrderId)) {
                            mId = MD5Utils.encode(it.paxOrderId)
                        }
                        l += WayPointInfo(1, mId, LatLng(order.endLatLng.lat, order.endLatLng.lng)).apply {
                            setStyle(WayPointInfo.Style().apply {
                                setIcon(mWaypointEndBitmapDescriptor)
                                setAnchor(0.5f, 0.5f)
                            })
                        }
                        waypointModels?.add(
                            HLVehicleWaypointModel(
                                order.orderId,
                                order.endName,
                                order.endPOIId,
                                order.endLatLng.lat,
                                order.endLatLng.lng,
                                1
                            )
                        )
                    }
                }
            }
        }

        val models = waypointModels
        // The SDK list and the models are appended together, so their first and last entries
        // belong to the same orders. The first point is restyled only when it is a pickup and the
        // last only when it is a drop-off. A single pickup is therefore restyled just once.
        if (!l.isNullOrEmpty() && !models.isNullOrEmpty()) {
            val start = l.first()
            val end = l.last()
            if (start.type == 0) {
                start.setStyle(WayPointInfo.Style().apply {
                    this.setIcon(getStartPointBitmapDescriptor())
                    // The start and end pins use the same anchor as the route manager's own start
                    // and end markers set at the end of initSCTX.
                    this.setAnchor(0.5f, 0.9512195f)
                })
                models.first().paxOrderId?.let {
                    addPaxOrderMarkers(it, 0)
                }
            }
            if (end.type == 1) {
                end.setStyle(WayPointInfo.Style().apply {
                    this.setIcon(getEndPointBitmapDescriptor())
                    this.setAnchor(0.5f, 0.9512195f)
                })
                models.last().paxOrderId?.let {
                    addPaxOrderMarkers(it, 1)
                }
            }

            // The zoom manager receives the first waypoint as its waypoint.
            zoomToSpanManager?.let {
                it.setWaypoint(LatLng(models.first().lat, models.first().lon))
            }
        }
        reportWaypoints(waypointModels)
        // Cached for the custom navi view, which reads it on each navi info update.
        wayPointInfos = l
        return l
    }

    /**
     * Empty or null ids give empty text instead of being hashed.
     */
    private fun encodeOrderId(orderId: String?) = if (TextUtils.isEmpty(orderId)) "" else MD5Utils.encode(orderId!!)

    private fun onNaviRefreshButtonClick(it: View) {
        // Each button action goes through clickWithTrigger with its own action object holding this
        // fragment.
        clickWithTrigger(action = NaviRefreshClickAction(this))
    }

    private fun onNaviRefreshSecondButtonClick(it: View) {
        clickWithTrigger(action = NaviRefreshSecondClickAction(this))
    }

    private fun onNaviSettingButtonClick(it: View) {
        clickWithTrigger(action = NavigationSettingLauncher(this))
    }

    /**
     * Map-layer AB result, read in each initSCTX. When false, onGetNavigationText still speaks but
     * sends no broadcast UBT event.
     */
    private var isGdNaviEnabled = false

    private var plateNumber: String? = ""
    private var mMarkerBitmapDescriptor: BitmapDescriptor? = null

    // Sets up the driver route manager, the order property and the order state for the given order.
    private fun initSCTX(model: HLVehicleOrderInfoModel) {
        // The sequence is reported before any local state is reset, so the tracked list is the
        // incoming one.
        publishWaypoints(model.paxOrderSequence)
        context?.let {
            isGdNaviEnabled = MapABUtil.isMapLayerOpen(it)
        }
        // The flag is cleared only inside the naviView block below, so this needs naviView from
        // onViewCreated. Otherwise waiting status updates and mode switches keep polling.
        initializing.set(true)
        wayPointInfos = null
        waypointModels?.clear()

        // When a point update set isCancelled, this pass skips obtain and clears the flag; the
        // next refresh calls obtain again.
        context?.let { ctx ->
            if (!isCancelled) {
                model.syncGDNavigationRoute = true
                HLVehicleSelfStudyDriverManager.obtain(ctx.applicationContext, model)
            } else {
                isCancelled = false
            }
        }
        naviView?.let { nView ->
            displayMode().set(3)
            val routeOverlayOption = createRouteOverlayOptions()
            routeOverlayOption.margin(mapPadding.left, mapPadding.right, mapPadding.top, mapPadding.bottom)
            // Settings on the route manager are applied only when it is first created, and later
            // calls reuse it unchanged. The new overlay options still replace those stored in
            // mSctxNaviViewOptions.
            val tempDriverRouteMgr =
                driverRouteManager ?: MapFactory.createDriverRouteManager(activity?.application, nView, routeOverlayOption).also {
                    it.setDistanceForArrivedWayPoint(100f)
                    it.showRouteWhileWaitingPassenger(1)
                    it.setDriverRouteCallback(mDriverRouteCallback)
                    it.setDriverPositionUploadEnable(true) // 上传驾驶员位置
                    it.setDriverPositionUploadInterval(3000) // 上传驾驶员位置时间间隔
                    it.setNaviType(1)
                }
            driverRouteManager = tempDriverRouteMgr
            HLMapSCTXManager.setDriverRouteManager(driverRouteManager)
            mSctxNaviViewOptions.routeOverlayOptions = routeOverlayOption
            // The route manager and HLMapSCTXManager get the MD5 of the driver order id; an empty
            // id stays empty.
            val orderStr = if (TextUtils.isEmpty(model.driverOrderId)) {
                ""
            } else {
                MD5Utils.md5(model.driverOrderId)
            }
            HLMapSCTXManager.setMainOrderId(orderStr)

            // Order type 0 is built from the first passenger order only. A missing order gives 0.0
            // coordinates and empty names.
            when (model.driverOrderType) {
                0 -> {
                    val orderProperty =
                        OrderProperty(0, orderStr).apply {
                            if (!TextUtils.isEmpty(model.plateNumber)) {
                                val carInfo = CarInfo()
                                carInfo.plateNumber = model.plateNumber
                                this@HLVehicleDriverSCTXMapFragmentGD.plateNumber = model.plateNumber
                                setCarInfo(carInfo)
                            }
                        }
                    val startLatLng = LatLng(model.paxOrderMap.values.firstOrNull()?.startLatLng?.lat?:0.0, model.paxOrderMap.values.firstOrNull()?.startLatLng?.lng?:0.0)
                    val endLatLng = LatLng(model.paxOrderMap.values.firstOrNull()?.endLatLng?.lat?:0.0, model.paxOrderMap.values.firstOrNull()?.endLatLng?.lng?:0.0)
                    try {
                        // When neither POI id has content, plain coordinates and names are used;
                        // if either one has content, both ends are passed as Poi objects. Any
                        // error is printed and the setup continues.
                        if (!model.paxOrderMap.values.firstOrNull()?.startPOIId.hasContent() &&
                            !model.paxOrderMap.values.firstOrNull()?.endPOIId.hasContent()
                        ){
                            driverRouteManager?.setOrderProperty(orderProperty, startLatLng, endLatLng, model.paxOrderMap.values.firstOrNull()?.startName?:"", model.paxOrderMap.values.firstOrNull()?.endName?:"")
                        }else{
                            driverRouteManager?.setOrderProperty(
                                orderProperty,
                                Poi(model.paxOrderMap.values.firstOrNull()?.startName?:"", startLatLng,
                                    model.paxOrderMap.values.firstOrNull()?.startPOIId?:""),
                                Poi(model.paxOrderMap.values.firstOrNull()?.endName?:"", endLatLng,
                                    model.paxOrderMap.values.firstOrNull()?.endPOIId?:""),
                                null
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Order type 1 routes through the built waypoints, and the zoom manager runs in
                // mode 1 with SDK auto zoom and forced zoom on route update both off.
                1 -> {
                    driverRouteManager?.setOrderProperty(
                        OrderProperty(1, orderStr).apply {
                            if (!TextUtils.isEmpty(model.plateNumber)) {
                                val carInfo = CarInfo()
                                carInfo.plateNumber = model.plateNumber
                                this@HLVehicleDriverSCTXMapFragmentGD.plateNumber = model.plateNumber
                                setCarInfo(carInfo)
                            }
                        }
                    )
                    driverRouteManager?.setWayPoints(buildWayPoints(model))
                    zoomToSpanManager?.onDestroy()
                    zoomToSpanManager = null
                    driverRouteManager?.apply {
                        setAutoZoomToSpanEnable(true)
                        naviView?.map?.let {
                            zoomToSpanManager = VehicleZoomToSpanManagerGD(
                                this@HLVehicleDriverSCTXMapFragmentGD,
                                this,
                                it,
                                mapPadding,
                                1
                            )
                            setForceZoomToSpanWhenRouteUpdate(false)
                            setAutoZoomToSpanEnable(false)
                        }
                    }
                }
            }

            // Applied after setOrderProperty, so the markers it made take the same anchor as the
            // waypoint start and end styles.
            driverRouteManager?.startPointMarker?.setAnchor(0.5f, 0.9512195f)
            driverRouteManager?.endPointMarker?.setAnchor(0.5f, 0.9512195f)

            isOrderReady = abTestEnabled && model.driverOrderType == 0 &&
                model.paxOrderMap.values.firstOrNull()?.orderStatus == 20
            // Stored navi settings are applied once in the fragment's life, guarded by
            // isNaviStarted. Plan-route enabling and the order state are applied on every init,
            // and only after that is initializing cleared.
            lifecycleScope.launch {
                if (!isNaviStarted) {
                    activity?.let {
                        val mgr = VehicleNaviSettingsManager.getInstance(
                            it.application
                        )
                        val naviModel = mgr.getDrivingSetting()
                        applyNaviSetting(naviModel)
                    }
                    isNaviStarted = true
                }
                driverRouteManager?.setOnlineCarHailingPlanRouteEnable(
                    isOrderReady)
                // Order type 0 maps the first passenger's status as onOrderStatusUpdated does: 20
                // to 1, 40 to 2, 50 to 3, -1/60/170/180 to 4, and anything else to 0. Other order
                // types always start in state 1.
                if (model.driverOrderType == 0) {
                    driverRouteManager?.setOrderState(
                        when (model.paxOrderMap.values.firstOrNull()?.orderStatus) {
                            20 -> 1
                            50 -> 3
                            40 -> 2
                            -1, 180, 170, 60 -> 4
                            else -> 0
                        }
                    )
                } else {
                    driverRouteManager?.setOrderState(1)
                }

                initializing.set(false)
            }
            // The navigation target comes from the first passenger order and its current status.
            val paxOrderInfoModel = model.paxOrderMap.values.firstOrNull()
            paxOrderInfoModel?.let {
                updateNaviLocation(model, Pair(it.orderStatus, it))
            }
            // The business UBT info uses the first passenger status for the scene and the first
            // sequence entry for the passenger id. It replaces the info kept in ubtBizInfo.
            val ubtBizInfo = HLSCTXUbtBizInfo()
            ubtBizInfo.bizType = "2"
            ubtBizInfo.orderStatus = mapStatusCode(model.paxOrderMap.values.firstOrNull()?.orderStatus)
            ubtBizInfo.paxOrderId = model.paxOrderSequence.firstOrNull()?.paxOrderId ?: ""
            ubtBizInfo.driverOrderId = model.driverOrderId
            reportBusinessInfo(ubtBizInfo)
            this.ubtBizInfo = ubtBizInfo
        }
    }

    private lateinit var endIconHolder: Lazy<BitmapDescriptor>
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Set by onOrderCanceled and resetOrderState. Once it is set, onGetNavigationText drops all
     * voice text for the rest of this fragment's life.
     */
    private val cancelFlag by lazy { AtomicBoolean(false) }
    private var endIcon2: BitmapDescriptor? = null

    /**
     * 是否静音播报
     */
    private var isMuted = false
    private var isOverviewMode = false
    /**
     * Guards the one-time loading of stored navi settings inside initSCTX.
     */
    private var isNaviStarted = false

    /**
     * Only the address markers are released; route and engine state are untouched.
     */
    internal fun clearNavigation() = releaseNaviMarkers()

    /**
     * Runs the refresh action directly, without the click trigger that the buttons go through.
     */
    internal fun triggerRefresh() = NaviRefreshClickAction(this)()

    /**
     * Changes only the shared options object; applyNaviSetting pushes it to the view.
     */
    private fun setAutoZoom(isZoom: Boolean) {
        mSctxNaviViewOptions.setAutoChangeNaviZoom(isZoom)
    }

    override fun OnUpdateTrafficFacility(facilityInfo: AMapNaviTrafficFacilityInfo?) {
    }

    override fun OnUpdateTrafficFacility(facilityInfos: Array<AMapNaviTrafficFacilityInfo>?) {
    }

    /**
     * The margin update waits until the fragment is resumed.
     */
    override fun updateBottomMargin(bottomMargin: Int?) {
        lifecycleScope.launchWhenResumed {
            updateBottomMarginAsync(this@HLVehicleDriverSCTXMapFragmentGD, bottomMargin)
        }
    }

    /**
     * Each passenger event becomes the status code that onOrderStatusChanged expects: info 20,
     * arrived 40, picked up 50, trip finished 60, passenger cancelled -1, order cancelled 180 and
     * reset 170.
     */
    override fun onPaxOrderInfo(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(20 to paxOrderInfoModel)
    }

    override fun onPaxArrived(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(40 to paxOrderInfoModel)
    }

    override fun onOrderCanceled() {
        // The empty passenger model has no matching id, so onOrderStatusChanged falls back to the
        // first order and sets every order to -1.
        onOrderStatusChanged(180 to HLVehiclePaxOrderInfoModel())
        cancelFlag.set(true)
    }

    /**
     * A missing position becomes 0.0 coordinates with empty POI id and address, and
     * updatePointPosition then writes these into the passenger's start.
     */
    override fun onUpdateStart(updateStartEntity: HLVehicleUpdateStartEntity) {
        val orderId: String = updateStartEntity.driverOrderId.orEmpty()
        val paxOrderId: String = updateStartEntity.paxOrderId.orEmpty()
        val position = HLSCTXPosition()
        position.lat = updateStartEntity.position?.lat ?: 0.0
        position.lng = updateStartEntity.position?.lng ?: 0.0
        position.poiId = updateStartEntity.position?.poiId ?: EMPTY_STRING
        position.shortAddress = updateStartEntity.position?.shortAddress ?: EMPTY_STRING
        updatePointPosition(orderId, paxOrderId, position, HLSCTXPointType.START)
    }

    /**
     * Same flow as onUpdateStart, but it writes the passenger destination.
     */
    override fun onUpdateEnd(hlVehicleUpdateDestEntity: HLVehicleUpdateEndEntity) {
        val orderId: String = hlVehicleUpdateDestEntity.driverOrderId.orEmpty()
        val paxOrderId: String = hlVehicleUpdateDestEntity.paxOrderId.orEmpty()
        val position = HLSCTXPosition()
        position.lat = hlVehicleUpdateDestEntity.destination?.lat ?: 0.0
        position.lng = hlVehicleUpdateDestEntity.destination?.lng ?: 0.0
        position.poiId = hlVehicleUpdateDestEntity.destination?.poiId ?: EMPTY_STRING
        position.shortAddress = hlVehicleUpdateDestEntity.destination?.shortAddress ?: EMPTY_STRING
        updatePointPosition(orderId, paxOrderId, position, HLSCTXPointType.END)
    }

    /**
     * Turning this on re-evaluates every passenger marker by status. Turning it off hides all of
     * them.
     */
    override fun setOrderActive(active: Boolean) {
        mIsEnabledAutoShowPaxPosition.set(active)
        if (mIsEnabledAutoShowPaxPosition.get()) {
            updatePaxOrderMarkers()
        } else {
            orderInfo?.paxOrderMap?.let {
                it.values.forEach { model ->
                    hidePaxPosition(model)
                }
            }
        }
    }

    /**
     * Passes the relay order's MD5 id and its first pickup point to the route manager, or 0.0
     * coordinates when there is none. The passed model is changed in place: it gets the current
     * order's encoded id as relay main order and status 20 on its first passenger, then goes to
     * the self-study manager.
     */
    override fun onRelayOrder(relayOrderInfoModel: HLVehicleOrderInfoModel) {
        try {
            val orderId: String = encodeOrderId(relayOrderInfoModel.driverOrderId)
            val startPoint: VehicleLatLng? = relayOrderInfoModel.paxOrderMap.values.firstOrNull()?.startLatLng
            driverRouteManager?.setRelayOrderInfo(
                SCTXRelayOrderInfo(orderId,
                    LatLng(startPoint?.lat ?: 0.0, startPoint?.lng ?: 0.0)))
            orderInfo?.let {
                // 设置别的乘客单主订单号
                relayOrderInfoModel.relayMainOrderId = encodeOrderId(it.driverOrderId)
            }

            // 默认给接力单设置订单状态
            val paxOrderInfoModel = relayOrderInfoModel.paxOrderMap.values.firstOrNull()
            paxOrderInfoModel?.let {
                it.orderStatus = 20
            }

            HLVehicleSelfStudyDriverManager.updateOrderInfo(relayOrderInfoModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates orderInfo when null and ignores a model equal to it or one with an empty driver
     * order id. Otherwise, once resumed, it copies the model into orderInfo, re-initialises from
     * the passed model, clears address markers when auto passenger display is on, and rebuilds
     * zoom-to-span.
     */
    override fun refresh(hLVehicleOrderInfoModel: HLVehicleOrderInfoModel) {
        try {
            if (orderInfo == null) orderInfo = HLVehicleOrderInfoModel()
            if (orderInfo == hLVehicleOrderInfoModel || TextUtils.isEmpty(hLVehicleOrderInfoModel.driverOrderId)) {
                return
            }
            lifecycleScope.launchWhenResumed {
                try {
                    orderInfo!!.deepCopy(hLVehicleOrderInfoModel)
                    initSCTX(hLVehicleOrderInfoModel)
                    if (mIsEnabledAutoShowPaxPosition.get()) {
                        clearNavigation()
                    }
                    updateZoomToSpan()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Matches by exact double equality on both coordinates, so only the values stored by
     * buildWayPoints are found.
     */
    fun findWaypoint(
        lat: Double,
        lon: Double
    ): HLVehicleWaypointModel? {
        return waypointModels?.find { it.lat == lat && it.lon == lon }
    }

    /**
     * Muted mode drops the text entirely, and a detached fragment has no context and speaks
     * nothing.
     */
    fun speakTts(ttsText: String) {
        if (isMuted) return
        context?.let {
            TTSServiceManager.speak(
                it.applicationContext,
                TtsMsg(text = ttsText, mode = "high"),
                1
            )
        }
    }

    /**
     * The custom zoom manager, when present, takes the place of the route manager's own
     * zoom-to-span.
     */
    override fun zoomToSpan() {
        lifecycleScope.launchWhenResumed {
            if (zoomToSpanManager != null) {
                zoomToSpanManager!!.zoomToSpan(true)
            } else {
                driverRouteManager?.zoomToSpan()
            }
        }
    }


    /**
     * Updates the start point like onUpdateStart and also gives the route manager relay info with
     * the MD5 of the raw driver order id and the new start. Any error is printed and ignored.
     */
    override fun onOrderStartUpdated(updateStartEntity: HLVehicleUpdateStartEntity) {
        try {
            //更新起点信息
            val orderId = updateStartEntity.driverOrderId.orEmpty()
            val driverId = updateStartEntity.paxOrderId.orEmpty()
            val position = HLSCTXPosition().apply {
                lat = updateStartEntity.position?.lat ?: 0.0
                lng = updateStartEntity.position?.lng ?: 0.0
                poiId = updateStartEntity.position?.poiId ?: ""
                shortAddress = updateStartEntity.position?.shortAddress ?: ""
            }
            updatePointPosition(orderId, driverId, position, HLSCTXPointType.START)

            driverRouteManager?.setRelayOrderInfo(
                SCTXRelayOrderInfo(
                    MD5Utils.md5(updateStartEntity.driverOrderId),
                    LatLng(
                        updateStartEntity.position?.lat ?: 0.0,
                        updateStartEntity.position?.lng ?: 0.0
                    )
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The empty model makes onOrderStatusChanged fall back to the first order and set every order
     * to 60.
     */
    override fun resetOrderState() {
        onOrderStatusChanged(Pair(170, HLVehiclePaxOrderInfoModel()))
        cancelFlag.set(true)
    }

    override fun onPaxPickedUp(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(Pair(50, paxOrderInfoModel))
    }

    /**
     * Waits for any running initialisation. It then asks for view mode 1 only when the view is not
     * already in it, so repeated calls do not restart the switch.
     */
    override fun switchToNaviMode() {
        lifecycleScope.launchWhenResumed {
            checkInitializingFinish()
            val naviView = this@HLVehicleDriverSCTXMapFragmentGD.naviView
            if (naviView?.currentViewMode != 1) {
                naviView?.changeViewMode(1)
            }
        }
    }

    override fun onPaxTripFinished(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(Pair(60, paxOrderInfoModel))
    }

    /**
     * Same wait-then-switch as switchToNaviMode, targeting view mode 0.
     */
    override fun switchToSctxMode() {
        lifecycleScope.launchWhenResumed {
            checkInitializingFinish()
            val naviView = this@HLVehicleDriverSCTXMapFragmentGD.naviView
            if (naviView?.currentViewMode != 0) {
                naviView?.changeViewMode(0)
            }
        }
    }

    override fun onPaxCancelled(paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        onOrderStatusChanged(Pair(-1, paxOrderInfoModel))
    }

    /**
     * With orderInfo null, calling toString on the null ids gives the text "null". Business types
     * map hitch express 3, taxi 4, "biz_eco" 2, "biz_hitch" 1 and others 0. Broadcast is the
     * setting's raw 0/1/2 code, not the converted SDK mode.
     */
    fun uploadNaviSettings() {
        val model = ubtNaviModel().apply {
            orderId = orderInfo?.driverOrderId.toString()
            driverId = orderInfo?.driverUserId.toString()
            source = when (orderInfo?.bizType) {
                "MAP_BUSINESS_TYPE_HITCH_EXPRESS" -> 3
                // 打车
                "MAP_BUSINESS_TYPE_TAXI" -> 4
                "biz_eco" -> 2
                "biz_hitch" -> 1

                else -> 0
            }
            head = when (mSctxNaviViewOptions.naviAngleMode) {
                SCTXNaviViewOptions.NaviAngleMode.CAR_UP_MODE -> 1
                SCTXNaviViewOptions.NaviAngleMode.NORTH_UP_MODE -> 0
                else -> 0
            }
            dayNight = when (mSctxNaviViewOptions.naviViewMapMode) {
                SCTXNaviViewOptions.NaviViewMapMode.DAY -> 1
                SCTXNaviViewOptions.NaviViewMapMode.NEIGHT -> 2
                SCTXNaviViewOptions.NaviViewMapMode.AUTO -> 0
                else -> 0
            }
            strategy = baseRouteIndex
            broadcast = naviSettingModel?.broadcastMode ?: BroadcastMode.DEFAULT
        }
        MapUbt.ubtNaviSettings(model)
    }

    /**
     * Position updates wait until the fragment is resumed and are then done by
     * runPaxPositionUpdate with this fragment.
     */
    override fun showPaxPosition(hLVehiclePaxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        lifecycleScope.launchWhenResumed {
            runPaxPositionUpdate(this@HLVehicleDriverSCTXMapFragmentGD, hLVehiclePaxOrderInfoModel)
        }
    }

    override fun refreshRoute() {
    }

    override fun hidePaxPosition(hLVehiclePaxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
        lifecycleScope.launchWhenResumed {
            hidePaxPositionUpdate(this@HLVehicleDriverSCTXMapFragmentGD, hLVehiclePaxOrderInfoModel)
        }
    }

    override fun hideCross() {
        customNaviView?.hideCross()
    }

    override fun hideLaneInfo() {
        customNaviView?.hideLaneInfo()
    }

    override fun hideModeCross() {
        customNaviView?.hideModeCross()
    }

    override fun notifyParallelRoad(parallelRoadType: Int) {

    }

    /**
     * Both flags 0 hides both buttons. Both set: the lower button shows the parallel state and the
     * upper one the elevated state. Only elevated: the upper button is hidden and the lower one
     * shows the elevated icon. Only parallel: the lower one shows the parallel icon. The lower
     * button still sends type 1 and the upper one type 2.
     */
    override fun notifyParallelRoad(aMapNaviParallelRoadStatus: AMapNaviParallelRoadStatus) {
        when {

            aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() == 0 && aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() == 0 -> {
                mRouteIndex = 0
                view?.findViewById<ImageView>(R.id.parallelView)?.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.parallelViewAbove)?.visibility = View.GONE
            }

            aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() != 0 && aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() != 0 -> {

                when (aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag()) {

                    1 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_aux_day)
                        auxRoadShown = true
                        naviUbtUtil?.ubtNaviRoadExpose(true)
                    }
                    2 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_main_day)
                        auxRoadShown = false
                        naviUbtUtil?.ubtNaviRoadExpose(false)
                    }
                }

                when (aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag()) {

                    1 -> {
                        view?.findViewById<ImageView>(R.id.parallelViewAbove)?.setImageResource(R.drawable.navi_road_switch_under_elevated_day)
                        elevatedRoadShown = true
                        naviUbtUtil?.ubtNaviBridgeExpose(true)
                    }
                    2 -> {
                        view?.findViewById<ImageView>(R.id.parallelViewAbove)?.setImageResource(R.drawable.navi_road_switch_up_elevated_day)
                        elevatedRoadShown = false
                        naviUbtUtil?.ubtNaviBridgeExpose(false)
                    }
                }

                mRouteIndex = 1
                view?.findViewById<ImageView>(R.id.parallelView)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.parallelViewAbove)?.visibility = View.VISIBLE
            }

            aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag() != 0 -> {
                view?.findViewById<ImageView>(R.id.parallelViewAbove)?.visibility = View.GONE

                when (aMapNaviParallelRoadStatus.getmElevatedRoadStatusFlag()) {

                    1 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_under_elevated_day)
                        elevatedRoadShown = true
                        naviUbtUtil?.ubtNaviBridgeExpose(true)
                    }
                    2 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_up_elevated_day)
                        elevatedRoadShown = false
                        naviUbtUtil?.ubtNaviBridgeExpose(false)
                    }
                }

                mRouteIndex = 2
                view?.findViewById<ImageView>(R.id.parallelView)?.visibility = View.VISIBLE
            }

            aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag() != 0 -> {
                view?.findViewById<ImageView>(R.id.parallelViewAbove)?.visibility = View.GONE

                when (aMapNaviParallelRoadStatus.getmParallelRoadStatusFlag()) {

                    1 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_aux_day)
                        auxRoadShown = true
                        naviUbtUtil?.ubtNaviRoadExpose(true)
                    }
                    2 -> {
                        view?.findViewById<ImageView>(R.id.parallelView)?.setImageResource(R.drawable.navi_road_switch_main_day)
                        auxRoadShown = false
                        naviUbtUtil?.ubtNaviRoadExpose(false)
                    }
                }

                mRouteIndex = 1
                view?.findViewById<ImageView>(R.id.parallelView)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Request code 2201 is the value of CODE_ORDER_CHANGED. On RESULT_OK the driving setting is
     * read again with true as argument and applied once resumed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == 2201) {
            lifecycleScope.launchWhenResumed {
                activity?.let {
                    val manager = VehicleNaviSettingsManager.getInstance(it.application)
                    val naviSettingModel = manager.getDrivingSetting(true)
                    applyNaviSetting(naviSettingModel)
                }
            }
        }
    }

    override fun onGetNavigationText(text: String?) {
    }

    override fun onEndEmulatorNavi() {
    }

    override fun onArriveDestination() {
    }

    /**
     * Only index 0 counts as arrival, which drives the -1 ETA in updateNaviInfo until the next
     * successful route calculation.
     */
    override fun onArrivedWayPoint(index: Int) {
        Log.d(TAG, " onArrivedWayPoint ID ${index} ")
        if (index == 0) {
            hasArrivedWaypoint = true
            customNaviView?.setIsArrivedWaypoint(hasArrivedWaypoint)
        }
    }

    /**
     * Sends an empty, high-priority, breakable TTS message with the same third argument as
     * speakTts, before the superclass attach.
     */
    override fun onAttach(context: Context) {
        TTSServiceManager.speak(
            context.applicationContext,
            TtsMsg("", priority = "high", canBeBroke = true),
            1
        )
        super.onAttach(context)

    }

    override fun onCalculateRouteFailure(i: Int) {
    }

    /**
     * With no result, the error code reported is 0 and the detail empty.
     */
    override fun onCalculateRouteFailure(errorResult: AMapCalcRouteResult?) {
        naviUbtUtil?.let {
            it.ubtNaviCalculateFailure(
               if (isOrderReady) 10000 else baseRouteIndex,
                errorResult?.errorCode ?: 0,
                errorResult?.errorDetail ?: ""
            )
        }
    }

    /**
     * Clears the waypoint-arrival state for the new route. The reported end point is the
     * coordinate at the path's last waypoint index, or the last path coordinate when there is
     * none. Errors leave 0.0. Length and time are sent as text, and a missing path gives "null".
     */
    override fun onCalculateRouteSuccess(routeResult: AMapCalcRouteResult?) {
        hasArrivedWaypoint = false
        customNaviView?.setIsArrivedWaypoint(hasArrivedWaypoint)
        val position = HLNaviLocation()
        try {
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
                mRouteId,
                if (isOrderReady) 10000 else baseRouteIndex,
                broadcastMode
            )
        }
    }

    override fun onCalculateRouteSuccess(ints: IntArray?) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout is inflated from the application context rather than the fragment's inflater,
        // so it uses the application theme.
        return LayoutInflater.from(context?.applicationContext).inflate(R.layout.fragment_vehicle_driver_sctx_map, container, false)
    }

    /**
     * Clears the self-study manager, detaches and destroys the navi view, recycles the cached
     * descriptors and removes the passenger markers. The arrived-message removal runs after the
     * superclass destroy.
     */
    override fun onDestroy() {
        HLVehicleSelfStudyDriverManager.clear()
        naviView?.setSCTXNaviViewListener(null)
        naviView?.onDestroy()
        mStartPointBitmapDescriptor?.recycle()
        mPaxIconBitmapDescriptor.recycle()
        mEndPointBitmapDescriptor?.recycle()
        endIcon2?.recycle()
        endIcon?.recycle()
        mWaypointStartBitmapDescriptor2.recycle()
        mWaypointEndBitmapDescriptor1.recycle()
        mWaypointEndBitmapDescriptor2.recycle()
        mPaxMarkerMap.values.forEach {
            it.remove()
            it.destroy()
        }
        mPaxMarkerMap.clear()
        waypointModels?.clear()
        waypointModels = null
        super.onDestroy()
        handler.removeMessages(CODE_ORDER_ARRIVED)
    }

    /**
     * Listeners are removed from the engine and route manager before the route manager is
     * destroyed, so no callback reaches a fragment without a view.
     */
    override fun onDestroyView() {
        naviView?.getMap()?.setOnMapLoadedListener(null)
        aMapNavi?.removeAMapNaviListener(this)
        aMapNavi?.removeParallelRoadListener(this)
        driverRouteManager?.setDriverRouteCallback(null)
        driverRouteManager?.destroy()
        driverRouteManager = null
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


    /**
     * Comma-separated parts that mention a via point are dropped. For example, "前方,途经点,右转" becomes
     * "前方,右转,", and a result that is empty or starts with "前方," is not spoken. In view mode 0 text
     * is spoken with argument 0 even when muted. In other modes it is skipped when muted and
     * otherwise spoken with argument 1. The broadcast type is 1 for mode 0, 2 for mode 1 and 0
     * otherwise.
     */
    override fun onGetNavigationText(type: Int, text: String?) {
        if (cancelFlag.get()) {
            return
        }
        context?.let {
            // 去掉播报文本中含途经点的分段
            val msg = text.takeUnless { t -> t.isNullOrEmpty() }?.let {
                if (it.contains("途经点") || it.contains("途径点")) {
                    val sb = StringBuffer()
                    val split = it.split(",")
                    for (str in split) {
                        if (str.contains("途经点") || str.contains("途径点")) continue
                        sb.append(str).append(",")
                    }
                    // Whole-message drops return from the function itself, so neither TTS nor UBT
                    // runs for that text.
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
            val broadcastType =
                naviView?.currentViewMode.takeIf { it == 0 }?.let {
                    1
                } ?: let {
                    naviView?.currentViewMode.takeIf { it == 1 }?.let {
                        2
                    } ?: kotlin.run { 0 }
                }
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

    override fun onGpsSignalWeak(isWeak: Boolean) {
    }

    override fun onInitNaviFailure() {
    }

    override fun onInitNaviSuccess() {
    }



    /**
     * The custom view's speed display is updated even for a null location, showing 0. Only a
     * non-null location is copied into carLocation and the UBT helper.
     */
    override fun onLocationChange(location: AMapNaviLocation?) {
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

    override fun onNaviAngleModeChanged(mode: SCTXNaviViewOptions.NaviAngleMode?) {
    }

    /**
     * 主动返回导航上一级，此函数回调后，若意图是执行自定义行为则返回true,若仍需要SDK执行页面关闭操作则返回false
     */
    override fun onNaviBackClick(): Boolean {
        return false
    }

    /**
     * The custom view is refreshed only while an engine exists, but the LiveData in updateNaviInfo
     * is posted either way.
     */
    override fun onNaviInfoUpdate(info: NaviInfo?) {
        if (info == null) return
        aMapNavi?.let {
            customNaviView?.refreshWaypointInfo(wayPointInfos)
            customNaviView?.refreshNaviInfo(info, it.naviPath)
        }
        updateNaviInfo(info)
    }

    override fun onNaviRouteNotify(notifyData: AMapNaviRouteNotifyData?) {
    }

    override fun onNaviSettingClick() {
    }

    override fun onNaviViewMapModeChanged(mode: SCTXNaviViewOptions.NaviViewMapMode?) {
    }

    override fun onPlayRing(type: Int) {
    }

    override fun onNaviViewShowMode(showMode: Int) {
    }

    override fun onOverviewButtonClick() {
        naviUbtUtil?.ubtNaviOverviewButtonClick()

    }


    override fun onPause() {
        naviView?.onPause()
        super.onPause()
    }


    private var pendingOrderId: String? = null

    /**
     * Order matters: views are found and hidden, the navi view is created with the saved state,
     * and the engine is made with external TTS and this fragment as listener before bindViews.
     * Order status LiveData is observed with the fragment itself as owner. The UBT helper is
     * created near the end, so any UBT call before that finds it null.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //先隐藏一下自定义的视图
        customNaviView = getView()?.findViewById(R.id.customNaviUi);
        closeButton = getView()?.findViewById(R.id.naviClose);
        mOverviewView = getView()?.findViewById(R.id.naviRefresh);

        customNaviView?.visibility = View.GONE
        closeButton?.visibility = View.GONE
        mOverviewView?.visibility = View.GONE
        naviView = getView()?.findViewById(R.id.sctxNaviView)
        naviView?.onCreate(savedInstanceState)
        // postInitialized runs only after the map has loaded. onDestroyView removes this listener.
        naviView?.map?.setOnMapLoadedListener {
            this.postInitialized()
        }
        context?.apply {
            val refresh =
                getView()?.findViewById<LinearLayout>(R.id.ll_navi_refresh)
            refresh?.visibility = if (mIsFirstLoad) View.VISIBLE else View.GONE
            abTestEnabled = MapABUtil.isRouteGuideOpen(this)
        }
        aMapNavi = activity?.applicationContext?.let { createAMapNavi(it) }
        //设置使用外部Tts
        aMapNavi?.setUseInnerVoice(false, true);
        aMapNavi?.addAMapNaviListener(this);
        aMapNavi?.addParallelRoadListener(this)
        bindViews()
        if (aMapNavi != null) {
            Log.d(
                TAG,
                " 打车导航设备id " + AMapNavi.getDeviceId(activity?.applicationContext)
            )
        }
        context?.let {
            try {
                HLSCTXDriverManager.init(it.applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //获取最新的地址来进行刷新地图
        lifecycleScope.launchWhenResumed {
            naviView?.apply {
                //获取当前定位点
                val location = LocationManagerUtil.getLastLocation(requireContext())

                // The camera moves to the last known location at zoom 12 only when neither
                // coordinate is exactly 0.0.
                if (location != null) {
                    if (location.longitude != 0.0 && location.latitude != 0.0) {
                        map?.animateCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                LatLng(
                                    location.latitude,
                                    location.longitude
                                ), 12f
                            )
                        )
                    }
                }
            }
        }
        //监听订单状态改变
        orderStatusLiveData().observe(this) { onOrderStatusChanged(it) }

        //添加Ubt
        naviUbtUtil = HLNaviUbtUtil()

        //添加统计UBT 业务信息
        ubtBizInfo = HLSCTXUbtBizInfo().apply {
            // The starting business info has no order yet, so its scene from mapStatusCode(null)
            // is empty text.
            bizType = BIZ_TYPE_DRIVING
            orderStatus = mapStatusCode(null)
        }.also {
            reportBusinessInfo(it)
        }
        //添加生命周期观察者
        addBackgroundObserver()
        // Page entry reports the current POI id and target, which stay at their starting values
        // until initSCTX or a status update sets them.
        naviUbtUtil?.ubtNaviPageEntry(currentPoiId, naviLocation)
    }

    override fun onResume() {
        naviView?.onResume()
        super.onResume()
    }

    override fun onStartNavi(type: Int) {
    }

    override fun onTrafficStatusUpdate() {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        naviView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onServiceAreaUpdate(serviceAreaInfos: Array<out AMapServiceAreaInfo>?) {
    }


    override fun onReCalculateRouteForYaw() {
        //偏航上报
        naviUbtUtil?.ubtNaviYaw()
    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun onSCTXNaviViewLoaded() {
    }


    /**
     * Failed switches are ignored. View mode 0 hides the custom UI and posts navi mode 1 and zoom
     * state 1. View mode 1 shows it and posts 0 for both, so the posted values run opposite to the
     * view mode.
     */
    override fun onViewModeChange(errorCode: Int, currentMode: Int) {
        if (errorCode != 0) return

        when (currentMode) {
            0 -> {
                customNaviView?.visibility = View.GONE
                closeButton?.visibility = View.GONE
                // The overview button follows mIsFirstLoad, the same flag that controls the
                // refresh row in onViewCreated.
                mOverviewView?.visibility = if (mIsFirstLoad) View.VISIBLE else View.GONE
                naviModeLiveData().postValue(1)
                zoomToSpanManager?.setZoomState(1)

            }
            1 -> {
                handler.removeMessages(CODE_ORDER_ARRIVED)
                customNaviView?.visibility = View.VISIBLE
                closeButton?.visibility = View.VISIBLE
                mOverviewView?.visibility = View.GONE
                naviModeLiveData().postValue(0)
                zoomToSpanManager?.setZoomState(0)
            }
        }
    }

    override fun showCross(cross: AMapNaviCross?) {
        if (cross != null) {
            customNaviView?.showCross(cross)
        }
    }

    override fun showModeCross(modelCross: AMapModelCross?) {
        Log.d(TAG, " showModeCross ")

    }

    override fun showLaneInfo(laneInfo: AMapLaneInfo?) {
        if (laneInfo != null) {
            customNaviView?.showLaneInfo(laneInfo)
        }
    }


    override fun showLaneInfo(laneInfos: Array<out AMapLaneInfo>?, laneBackgroundInfo: ByteArray?, laneRecommendedInfo: ByteArray?) {
    }

    override fun updateAimlessModeStatistics(stat: AimLessModeStat?) {
    }

    override fun updateAimlessModeCongestionInfo(info: AimLessModeCongestionInfo?) {
    }

    private var cameraFound = false
    /**
     * Only cameras of type 0 are used. With several, each updates the shown limit and the last one
     * wins. The over-speed event fires only when the state flips. With no such camera, the limit
     * is set to Int.MAX_VALUE and a set over-speed state is cleared.
     */
    override fun updateCameraInfo(aMapNaviCameraInfos: Array<AMapNaviCameraInfo>?) {
        cameraFound = false
        aMapNaviCameraInfos?.forEach {
            if (it.cameraType == 0) {
                cameraFound = true
                customNaviView?.exceedTheSpeedLimit(it.cameraSpeed)
                val overSpeed = isSpeedAbove(it.cameraSpeed)
                if (mIsInitialized != overSpeed) {
                    mIsInitialized = overSpeed
                    naviUbtUtil?.ubtNaviOverSpeed(mIsInitialized)
                }
            }
        }
        if (!cameraFound) {
            customNaviView?.exceedTheSpeedLimit(Int.MAX_VALUE)
            if (mIsInitialized) {
                mIsInitialized = false
                naviUbtUtil?.ubtNaviOverSpeed(mIsInitialized)
            }
        }
    }

    /**
     * Status 2 compares speed with the start camera's reasonable speed for the remaining distance;
     * any other status clears the limit. The UBT event fires only when the state flips. The flag
     * also mutes route-manager voice text while it is true.
     */
    override fun updateIntervalCameraInfo(
        startCameraInfo: AMapNaviCameraInfo?,
        endCameraInfo: AMapNaviCameraInfo?, status: Int
    ) {
        when (status) {
            2 -> {
                val startCamera = startCameraInfo ?: return
                customNaviView?.exceedTheSpeedLimit(startCamera.reasonableSpeedInRemainDist)
                val overSpeed = isSpeedAbove(startCamera.reasonableSpeedInRemainDist)
                if (intervalOverSpeed == overSpeed) {
                    return
                }
                intervalOverSpeed = overSpeed
            }
            else -> {
                customNaviView?.exceedTheSpeedLimit(Int.MAX_VALUE)
                if (intervalOverSpeed) {
                    intervalOverSpeed = false
                } else {
                    return
                }
            }
        }
        naviUbtUtil?.ubtNaviOverSpeed(intervalOverSpeed)
    }

    companion object {
        const val TAG = "HLTaxiSctxFragment"

        /**
         * 5000 ms, that is 5 s: a five-second refresh interval.
         */
        const val REFRESH_INTERVAL_MS = 5 * 1000L
        const val REFRESH_INTERVAL = 5000L
        /**
         * Matches the request code that onActivityResult accepts from the navigation settings
         * screen.
         */
        const val CODE_ORDER_CHANGED = 2201
        /**
         * Message code that onDestroy and the switch to view mode 1 remove from the main-thread
         * handler.
         */
        const val CODE_ORDER_ARRIVED = 2184

        /**
         * 是否开启调试
         */
        @JvmField
        val DEBUG: Boolean = true
        const val DEBUG_ENABLED = true
        const val BIZ_TYPE = "2"
        const val BIZ_TYPE_DRIVING = "2"
        const val BIZ_TYPE_WAITING = "1"
        const val BIZ_TYPE_ARRIVED = "3"
        const val ORDER_TYPE_TWO = "2"
        const val ORDER_TYPE_FOUR = "4"
        const val ORDER_TYPE_4 = "4"
        const val EMPTY_STRING = ""
        const val EMPTY_TEXT = ""

        /**
         * Create instance with config.
         *
         * @param options UI options.
         */
        fun newInstance(options: HLVehicleDriverSCTXUIOptions? = null): HLVehicleDriverSCTXMapFragment =
            HLVehicleDriverSCTXMapFragmentGD().apply {
                // UI options are stored before the fragment is attached, and their padding, when
                // present, replaces the default mapPadding.
                uiOptions = options
                uiOptions?.padding?.let {
                    mapPadding = it
                }
            }
    }
}
