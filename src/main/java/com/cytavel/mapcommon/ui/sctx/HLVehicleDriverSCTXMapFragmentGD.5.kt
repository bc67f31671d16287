package com.cytavel.mapcommon.ui.sctx

import android.text.TextUtils

import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Poi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.sctx.CarInfo
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.OrderProperty
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.WayPointInfo
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.magiccube.utils.hasContent
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.mapbundle.base.MapFactory
import com.cytavel.mapcommon.ui.widget.sctx.HLSCTXNaviView
import com.cytavel.mapcommon.util.MapABUtil
import com.cytavel.mapcommon.util.VehicleNaviSettingsManager
import com.cytavel.mapcommon.util.VehicleZoomToSpanManagerGD
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleWaypointModel
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.launch

/**
 * Driver-side map fragment that links the order model to a DriverRouteManager and navi view, and
 * acts as the listener for navigation, parallel-road and navi-view events.
 */
class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener,
    ParallelRoadListener, SCTXNaviViewListener {

    private var isNaviPaused = false
    private var isCancelled = false
    private lateinit var naviLocation: HLNaviLocation
    private var carLocation: HLNaviCarLocation? = null
    private var lastNaviLocation: AMapNaviLocation? = null
    private var ubtBizInfo: HLSCTXUbtBizInfo? = null

    private var abTestEnabled = false
    private var isGdNaviEnabled = false
    private var isOrderReady = false

    private var plateNumber: String? = ""

    private var naviView: HLSCTXNaviView? = null
    private var mapPadding: IVehicleMap.Padding = IVehicleMap.Padding(0, 0, 0, 0)

    private var driverRouteManager: DriverRouteManager? = null
    private var zoomToSpanManager: VehicleZoomToSpanManagerGD? = null

    private var mCarIconBitmapDescriptor: BitmapDescriptor? = null
    private var mMarkerBitmapDescriptor: BitmapDescriptor? = null

    private val initializing by lazy {
        AtomicBoolean()
    }

    private var wayPointInfos: List<WayPointInfo>? = null

    private var waypointModels: MutableList<HLVehicleWaypointModel>? = mutableListOf()

    // Sets up the driver route manager, the order property and the order state for the given order.
    private fun initSCTX(model: HLVehicleOrderInfoModel) {
        publishWaypoints(model.paxOrderSequence)
        context?.let {
            // The layer flag only updates while a context is present. Otherwise it keeps its
            // earlier value.
            isGdNaviEnabled = MapABUtil.isMapLayerOpen(it)
        }
        initializing.set(true)
        // Cached waypoint info is cleared before the order is set up again, so nothing from an
        // earlier order carries over.
        wayPointInfos = null
        waypointModels?.clear()

        // A set cancel flag skips starting navigation for this one call and is then cleared, so
        // the next call starts navigation again.
        context?.let { ctx ->
            if (!isCancelled) {
                model.syncGDNavigationRoute = true
                HLVehicleSelfStudyDriverManager.startTaxiOrderNavigation(ctx.applicationContext, model)
            } else {
                isCancelled = false
            }
        }
        naviView?.let { nView ->
            displayMode().set(3)
            val routeOverlayOption = createRouteOverlayOptions()
            routeOverlayOption.margin(mapPadding.left, mapPadding.right, mapPadding.top, mapPadding.bottom)
            val tempDriverRouteMgr =
                driverRouteManager ?: MapFactory.createDriverRouteManager(activity?.application, nView, routeOverlayOption).also {
                    it.setDistanceForArrivedWayPoint(100f)
                    it.showRouteWhileWaitingPassenger(1)
                    it.setDriverRouteCallback(driverRouteCallback)
                    it.setDriverPositionUploadEnable(true) // 上传驾驶员位置
                    it.setDriverPositionUploadInterval(3000) // 上传驾驶员位置时间间隔
                    it.setNaviType(1)
                }
            driverRouteManager = tempDriverRouteMgr
            HLMapSCTXManager.setDriverRouteManager(driverRouteManager)
            sctxNaviViewOptions.routeOverlayOptions = routeOverlayOption
            // An empty driver order id gives an empty string. Any other id is MD5-hashed, and the
            // same value is used as both the main order id and the order property id.
            val orderStr = if (TextUtils.isEmpty(model.driverOrderId)) {
                ""
            } else {
                MD5Utils.md5(model.driverOrderId)
            }
            HLMapSCTXManager.setMainOrderId(orderStr)

            // Only order types 0 and 1 get an order property. Any other type skips route setup but
            // still reaches the steps below.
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
                    // When there is no first passenger order, or it has no coordinates, both
                    // points fall back to 0.0, 0.0.
                    val startLatLng = LatLng(model.paxOrderMap.values.firstOrNull()?.startLatLng?.lat?:0.0, model.paxOrderMap.values.firstOrNull()?.startLatLng?.lng?:0.0)
                    val endLatLng = LatLng(model.paxOrderMap.values.firstOrNull()?.endLatLng?.lat?:0.0, model.paxOrderMap.values.firstOrNull()?.endLatLng?.lng?:0.0)
                    try {
                        // The POI overload is used when either POI id has content. Otherwise the
                        // plain coordinates and names are used.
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
                        // A failure here is only logged, and the rest of the setup still runs.
                        e.printStackTrace()
                    }
                }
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
                    // The old zoom manager is destroyed before a new one replaces it, so two
                    // managers never drive the same map.
                    zoomToSpanManager?.onDestroy()
                    zoomToSpanManager = null
                    // When the navi view has a map, zooming passes to VehicleZoomToSpanManagerGD
                    // and the route manager's own auto zoom is turned back off. Without a map,
                    // auto zoom stays enabled.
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

            driverRouteManager?.startPointMarker?.setAnchor(0.5f, 0.9512195f)
            driverRouteManager?.endPointMarker?.setAnchor(0.5f, 0.9512195f)

            // Only true when the A/B flag is on, the order type is 0 and the first passenger order
            // has status 20.
            isOrderReady = abTestEnabled && model.driverOrderType == 0 &&
                model.paxOrderMap.values.firstOrNull()?.orderStatus == 20
            lifecycleScope.launch {
                // The saved navi settings load only if navigation has not started for this
                // fragment, and the started flag is then set so this block does not repeat.
                if (!isNaviStartedOf(this@HLVehicleDriverSCTXMapFragmentGD)) {
                    activity?.let {
                        val mgr = VehicleNaviSettingsManager.getInstance(
                            it.application
                        )
                        val naviModel = mgr.loadNaviSetting()
                        setNaviSettingModel(this@HLVehicleDriverSCTXMapFragmentGD, naviModel)
                    }
                    setNavigationStarted(this@HLVehicleDriverSCTXMapFragmentGD, true)
                }
                getDriverRouteManager(this@HLVehicleDriverSCTXMapFragmentGD)?.setOnlineCarHailingPlanRouteEnable(
                    isRouteSetOf(this@HLVehicleDriverSCTXMapFragmentGD))
                if (model.driverOrderType == 0) {
                    // Status maps as 20 to 1, 40 to 2, 50 to 3 and -1, 180, 170 or 60 to 4. Any
                    // other value, including a missing order, gives 0.
                    getDriverRouteManager(this@HLVehicleDriverSCTXMapFragmentGD)?.setOrderState(
                        when (model.paxOrderMap.values.firstOrNull()?.orderStatus) {
                            20 -> 1
                            50 -> 3
                            40 -> 2
                            -1, 180, 170, 60 -> 4
                            else -> 0
                        }
                    )
                } else {
                    // Type 1 orders always get state 1, whatever their status.
                    getDriverRouteManager(this@HLVehicleDriverSCTXMapFragmentGD)?.setOrderState(1)
                }

                // The refresh flag is cleared only after the order state has been sent.
                getRefreshFlag(this@HLVehicleDriverSCTXMapFragmentGD).set(false)
            }
            val paxOrderInfoModel = model.paxOrderMap.values.firstOrNull()
            paxOrderInfoModel?.let {
                updateNaviLocation(model, Pair(it.orderStatus, it))
            }
            val ubtBizInfo = HLSCTXUbtBizInfo()
            ubtBizInfo.bizType = "2"
            ubtBizInfo.orderStatus = mapStatusCode(model.paxOrderMap.values.firstOrNull()?.orderStatus)
            ubtBizInfo.paxOrderId = model.paxOrderSequence.firstOrNull()?.paxOrderId ?: ""
            ubtBizInfo.driverOrderId = model.driverOrderId
            reportBusinessInfo(ubtBizInfo)
            this.ubtBizInfo = ubtBizInfo
        }
    }

    companion object {

        const val TAG = "HLTaxiSctxFragment"
        const val REFRESH_INTERVAL_MS = 5000L
        const val CODE_ORDER_CHANGED = 2201
        const val CODE_ORDER_ARRIVED = 2184
        const val EMPTY_STRING = ""
        const val BIZ_TYPE_WAITING = "1"
    }
}
