package com.cytavel.mapcommon.ui.sctx

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviPath
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.view.OverviewButtonView
import com.amap.sctx.AmapOrder
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.RouteOverlayOptions
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.SCTXNaviViewOptions
import com.amap.sctx.WayPointInfo
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.majia.R
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.map.navigator.ubt.HLNaviUbtUtil
import com.cytavel.mapcommon.model.api.order.NaviSettingModel
import com.cytavel.mapcommon.ui.widget.sctx.HLSCTXNaviView
import com.cytavel.mapcommon.ui.widget.sctx.VehicleCustomNaviView
import com.cytavel.mapcommon.util.VehicleZoomToSpanManagerGD
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleDriverSCTXUIOptions
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleWaypointModel
import com.cytavel.vehiclemap.util.toPixel
import kotlinx.coroutines.Job
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/*
 * Driver-side SCTX map fragment built on the AMap navigation SDK.
 */
class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener,
    ParallelRoadListener, SCTXNaviViewListener {
    private var mIsPaused = false
    private var mIsVisible = false
    private var mIsAttached = false
    private var mNavi: AMapNavi? = null
    private var zoomToSpanManager: VehicleZoomToSpanManagerGD? = null
    private var mRefreshJob: Job? = null
    private var mStartPointBitmapDescriptor: BitmapDescriptor? = null
    private var mEndPointBitmapDescriptor: BitmapDescriptor? = null
    private var mNaviStarted = false
    private var mRouteIndex = 0
    private var mCarMarker: Marker? = null
    private var iconDescriptor: BitmapDescriptor? = null
    private var endMarker: Marker? = null
    private var endIcon: BitmapDescriptor? = null
    private var lastLocation: AMapNaviLocation? = null
    private var hasArrivedWaypoint = false
    private var naviUbtUtil: HLNaviUbtUtil? = null
    private var ubtBizInfo: HLSCTXUbtBizInfo? = null
    private var naviLocation: HLNaviLocation? = null
    private var carLocation: HLNaviCarLocation? = null
    private var broadcastMode = 0
    private var mIsInitialized = false
    private var intervalOverSpeed = false
    private var isEnabledEventStatistics = false
    private var mHasDrawnRoute = false
    private var driverRouteManager: DriverRouteManager? = null
    private var naviSettingModel: NaviSettingModel? = null
    private var naviView: HLSCTXNaviView? = null
    private var uiOptions: HLVehicleDriverSCTXUIOptions? = null
    private var customNaviView: VehicleCustomNaviView? = null
    private var closeButton: ImageView? = null
    private var mOverviewView: ImageView? = null
    private var mWayPointInfoList: List<WayPointInfo>? = null
    private var mWaypointUpdated = false

    /**
     * The padding values are converted with toPixel and handed to the span manager when it is
     * created.
     */
    private var mapPadding = IVehicleMap.Padding(toPixel(50), toPixel(240), toPixel(50), toPixel(200))
    private val isOrderFinish by lazy { MutableLiveData<Boolean>() }
    private var mOrderStatus = 99
    private var mCurrentOrderId = ""
    private var mIsFirstRoute = true
    private var mIsFirstLocation = true
    private var mRouteId = ""
    private val coroutineSupport = CoroutineSupport()
    private var mIsFirstLoad = true
    /**
     * The Handler is bound to the main looper, so anything posted to it runs on the UI thread.
     */
    private val mSwitchNaviHandler by lazy { object : Handler(Looper.getMainLooper()) {} }
    private val mPaxPositionManagerMap by lazy { HashMap<String, Any>() }
    /**
     * Marker icons are loaded lazily, on first access, and then reused for the life of the
     * fragment.
     */
    private val mPaxIconBitmapDescriptor: BitmapDescriptor
            by lazy { BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_pax) }
    private val mCarIconBitmapDescriptor: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_taxi_res)
    }
    private val mPaxMarkerMap by lazy { HashMap<String, Marker>() }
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
    private val mWaypointStartBitmapDescriptor: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_start)
    }
    private val mWaypointEndBitmapDescriptor: BitmapDescriptor by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_end)
    }
    private val mColorFF242729: Int by lazy { Color.parseColor("#FF242729") }
    /**
     * An atomic flag lets a check-and-set on initialization be done in one step.
     */
    private val initializing: AtomicBoolean by lazy { AtomicBoolean(false) }
    private val mSctxNaviViewOptions: SCTXNaviViewOptions by lazy { SCTXNaviViewOptions() }

    private val mInitObserver = Observer<Boolean> { }

    private val mIsEnabledAutoShowPaxPosition: AtomicBoolean by lazy { AtomicBoolean(false) }
    private var orderInfo: HLVehicleOrderInfoModel? = HLVehicleOrderInfoModel()
    private var mWaypointList: MutableList<HLVehicleWaypointModel> = ArrayList()

    /**
     * Only location, guidance text, GPS status, navi info, arrival and route-calculation results
     * are forwarded to the fragment. The other callbacks are left empty.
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
                // Spoken guidance is dropped entirely while intervalOverSpeed is set, so no text
                // reaches the fragment's handler during that time.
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
                // Only the failure code is passed on; the error message is not.
                this@HLVehicleDriverSCTXMapFragmentGD.onCalculateRouteFailure(code)
            }

        }
    }

    private fun refreshForced() {
        try {
            // The block waits until the lifecycle is at least RESUMED. The route is updated before
            // navigation is cleared and the refresh is triggered.
            lifecycleScope.launchWhenResumed {
                orderInfo?.let {
                    updateOrderRoute(it)
                }
                // Navigation is cleared only while automatic passenger-position display is
                // enabled.
                if (mIsEnabledAutoShowPaxPosition.get()) {
                    clearNavigation()
                }
                triggerRefresh()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun updateZoomToSpan() {
        orderInfo?.run {
            // This return leaves updateZoomToSpan itself, not just the run block, so only orders
            // with driverOrderType 0 get span handling.
            if (driverOrderType != 0) return
            // Any previous span manager is torn down and SDK auto-zoom is turned back on first, so
            // each call re-evaluates from a clean state.
            zoomToSpanManager?.onDestroy()
            zoomToSpanManager = null
            driverRouteManager?.setAutoZoomToSpanEnable(true)
            paxOrderMap.values.forEach {
                // At most one span manager is created per call, for the first passenger order
                // found at status 40. SDK auto-zoom is then switched off so the two do not both
                // move the camera.
                if (it.orderStatus == 40 && zoomToSpanManager == null) {
                    naviView?.map?.let { map ->
                        driverRouteManager?.run {
                            zoomToSpanManager =
                                VehicleZoomToSpanManagerGD(this@HLVehicleDriverSCTXMapFragmentGD, this, map, mapPadding, 0)
                            setAutoZoomToSpanEnable(false)
                        }
                    }
                }
                // Once the manager exists, every remaining passenger order's status is passed to
                // it, including orders that are not at status 40.
                zoomToSpanManager?.updatePaxOrderStatus(it.orderId, it.orderStatus)
            }
        }
    }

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

    private fun releaseNaviMarkers() {
        // Each marker is removed from the map before it is destroyed. Its icon descriptor is then
        // recycled and nulled so the next draw builds a new one.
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
     * Created on first use and cached, so later calls return the same descriptor.
     */
    private fun getStartPointBitmapDescriptor(): BitmapDescriptor {
        return mStartPointBitmapDescriptor
            ?: BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_start0)
                .apply { mStartPointBitmapDescriptor = this }
    }

    private fun getEndPointBitmapDescriptor(): BitmapDescriptor {
        return mEndPointBitmapDescriptor
            ?: BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_waypoint_end0)
                .apply { mEndPointBitmapDescriptor = this }
    }

    /**
     * The passenger icon is used as the car icon of the route overlay.
     */
    private fun createRouteOverlayOptions() = RouteOverlayOptions().apply {
        carIcon(getPassengerIcon())
        startPointIcon(getStartPointBitmapDescriptor())
        endPointIcon(getEndPointBitmapDescriptor())
        // The line width and margins go through toPixel, so they scale with screen density rather
        // than being raw pixels.
        routeLineWidth(toPixel(28))
        infoWindowAdapter(object : AMap.InfoWindowAdapter {
            override fun getInfoWindow(marker: Marker?): View? = null
            override fun getInfoContents(marker: Marker?): View? = null
        })
        margin(toPixel(30), toPixel(150), toPixel(30), toPixel(40))
    }

    private fun bindViews() {
        uiOptions?.run {
            // A broadcast mode of 0 leaves the current mode unchanged.
            if (this.broadcastMode != 0) {
                setBroadcastMode(this.broadcastMode)
            }
        }
        naviView?.run {
            // This is null until the fragment's view exists, so bindViews must run after the view
            // is created.
            setLazyOverviewButtonView(
                this@HLVehicleDriverSCTXMapFragmentGD.view?.findViewById<OverviewButtonView>(R.id.overviewButton)
            )
            setSCTXNaviViewListener(this@HLVehicleDriverSCTXMapFragmentGD)
        }
        // Closing goes through the activity's back handling, not a direct finish.
        closeButton?.setOnClickListener {
            activity?.onBackPressed()
        }
        // Clicks on the settings row are consumed but do nothing.
        view?.findViewById<LinearLayout>(R.id.ll_navi_setting)?.setOnClickListener {
        }
        view?.findViewById<ImageView>(R.id.parallelView)?.setOnClickListener {
            // Each parallel-road button passes its own type, 1 here and 2 below. Both do nothing
            // while mNavi is null.
            mNavi?.switchParallelRoad(1)
        }
        view?.findViewById<ImageView>(R.id.parallelViewAbove)?.setOnClickListener {
            mNavi?.switchParallelRoad(2)
        }
        view?.findViewById<LinearLayout>(R.id.ll_navi_refresh)?.setOnClickListener {
            // A manual refresh reruns the same sequence as refreshForced, deferred until the
            // fragment is resumed.
            refreshForced()
        }
        mOverviewView?.setOnClickListener {
            // The overview image returns the navi view to its locked camera mode.
            naviView?.recoverLockMode()
        }
    }

    companion object {
        /**
         * 5000 ms is a five-second refresh interval.
         */
        const val REFRESH_INTERVAL_MS: Long =
            5000L
        const val ORDER_TYPE_TWO: String =
            "2"
        const val EMPTY_STRING: String =
            ""
        const val BIZ_TYPE_ARRIVED: String =
            "3"
        const val CODE_ORDER_CHANGED: Int =
            2201
        const val TAG: String =
            "HLTaxiSctxFragment"
        const val ORDER_TYPE_FOUR: String =
            "4"
        const val BIZ_TYPE_WAITING: String =
            "1"
        const val CODE_ORDER_ARRIVED: Int =
            2184
        const val BIZ_TYPE_DRIVING: String =
            "2"
        @JvmField
        val DEBUG: Boolean = true
    }
}
