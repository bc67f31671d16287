package com.cytavel.mapcommon.ui.sctx

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.pickupspot.ui.StrokeTextView
import com.amap.sctx.DriverRouteManager
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.WayPointInfo
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.majia.R
import com.cytavel.map.navigator.ubt.HLNaviUbtUtil
import com.cytavel.map.sctx.driver.model.HLSCTXPosition
import com.cytavel.map.sctx.driver.model.HLSCTXUpdatePointEntity
import com.cytavel.map.sctx.enum_.HLSCTXPointType
import com.cytavel.mapcommon.model.api.order.NaviSettingModel
import com.cytavel.mapcommon.ui.widget.sctx.HLSCTXNaviView
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleDriverSCTXUIOptions
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderSequenceModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleWaypointModel
import com.cytavel.vehiclemap.model.galileo.GalileoUtils
import com.cytavel.vehiclemap.util.toPixelSize
import kotlinx.coroutines.Job

class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener, ParallelRoadListener,
    SCTXNaviViewListener {

    companion object {
        const val TAG = "HLTaxiSctxFragment"
        const val REFRESH_INTERVAL_MS = 5 * 1000L
        const val CODE_ORDER_CHANGED = 2201
        const val CODE_ORDER_ARRIVED = 2184
        const val BIZ_TYPE_DRIVING = "2"
    }

    private var mCarMarker: Marker? = null

    private var iconDescriptor: BitmapDescriptor? = null

    private var endMarker: Marker? = null

    private var endIcon: BitmapDescriptor? = null

    private var naviUbtUtil: HLNaviUbtUtil? = null

    private var ubtBizInfo: HLSCTXUbtBizInfo? = null

    private var abTestEnabled = false

    private var driverRouteManager: DriverRouteManager? = null

    private var naviSettingModel: NaviSettingModel? = null

    private var naviView: HLSCTXNaviView? = null

    private var uiOptions: HLVehicleDriverSCTXUIOptions? = null

    private var wayPointInfos: List<WayPointInfo>? = null

    private var waypointModels: MutableList<HLVehicleWaypointModel>? = null

    private var orderInfo: HLVehicleOrderInfoModel? = null

    private var isOrderReady = false

    private var isNaviPaused = false

    private var isCancelled = false

    private var aMapNavi: AMapNavi? = null

    private var job: Job? = null

    private var padding: IVehicleMap.Padding? = null

    private var baseRouteIndex = 0

    private fun onNaviBackgroundChanged(isBackground: Boolean) {
        naviUbtUtil?.ubtNaviBackground(isBackground)
    }

    private fun onCalculateRouteResult(result: Pair<Int, *>) {
        // Recalculate the route while the counter still allows it
        if (1001 == result.first && reCalcCounter().get() > 0) {
            // The counter drops before the retry starts, so a retry that fails with 1001 again
            // sees the reduced count. A counter of 2 allows at most two extra attempts.
            reCalcCounter().decrementAndGet()
            driverRouteManager?.reCalculateRoute()
        }
        if (result.first == 0) {
            aMapNavi?.naviPath?.let {
                HLVehicleSelfStudyDriverManager.recordPathId(it.pathid)
            }
        }
    }

    private fun onOrderStatusUpdated(
        model: HLVehicleOrderInfoModel,
        pair: Pair<Int, HLVehiclePaxOrderInfoModel>
    ) {
        // Reset the cached waypoints
        wayPointInfos = null
        waypointModels?.clear()
        model.syncGDNavigationRoute = true
        // The status is written only if the passenger order is already in the map. An unknown id
        // is skipped without error.
        model.paxOrderMap[pair.second.orderId]?.orderStatus = pair.first
        HLVehicleSelfStudyDriverManager.recordOrder(model)
        // This is true only when the flag is on, the driver order type is 0 and the status is 20.
        // Any other update turns online car-hailing planning off again.
        isOrderReady =
            abTestEnabled && model.driverOrderType == 0 && pair.first == 20
        driverRouteManager?.let {
            it.setOnlineCarHailingPlanRouteEnable(isOrderReady)
        }
        // Type 0 maps 20→1, 40→2, 50→3, and -1/60/170/180→4; every other status gives 0. Type 1
        // sets state 4 for 170/180, rebuilds waypoints for -1/20/40/50/60 and ignores other
        // statuses. Other order types change no route state.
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

    private fun addPaxOrderMarkers(paxOrderId: String, orderStatus: Int) {
        val paxOrderInfo = orderInfo?.paxOrderMap?.get(paxOrderId) ?: return
        when (orderStatus) {
            0 -> {
                val startLatLng = paxOrderInfo.startLatLng
                val startName = paxOrderInfo.startName
                // A latitude or longitude of exactly 0.0, or an empty name, means no marker is
                // added.
                if (startLatLng.lat != 0.0
                    && startLatLng.lng != 0.0
                    && startName != ""
                ) {
                    // Status 0 places the start label and status 1 the end label. The end label
                    // sits above it, at z 4 versus 3.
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

    private fun updatePointPosition(
        driverOrderId: String = "",
        paxOrderId: String = "",
        point: HLSCTXPosition? = null,
        pointType: HLSCTXPointType = HLSCTXPointType.END
    ) {
        val updatePoint = HLSCTXUpdatePointEntity().apply {
            // Only the recorded entity carries hashed ids. The map lookup below uses the raw
            // paxOrderId.
            this.driverOrderId = MD5Utils.encode(driverOrderId)
            this.paxOrderId = MD5Utils.encode(paxOrderId)
            this.point = point
            this.pointType = pointType
        }
        // This flag is set before the orderInfo check, so it is set even when no order is loaded.
        isCancelled = true
        HLVehicleSelfStudyDriverManager.recordPoint(updatePoint)
        val order = orderInfo ?: return
        order.paxOrderMap[paxOrderId]
            ?.apply {
                when (pointType) {
                    HLSCTXPointType.START -> {
                        // A null point stores 0.0 coordinates and an empty name, which
                        // addPaxOrderMarkers treats as having no address.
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
            // The mode is read before refreshForced so that the switch reuses the mode shown
            // before the refresh. Modes other than 0 and 1 get no switch.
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

    private fun publishWaypoints(waypointList: List<HLVehiclePaxOrderSequenceModel>?) {
        // A null list tracks nothing, while an empty list is still sent as "[]".
        if (waypointList != null) {
            val ubtEvent = BasePointUbtEvent("sctx.driver.update.gdwaypoints", "ecoexpress")
            ubtEvent.putBusinessInfo("waypointList", GsonUtils.toJson(waypointList))
            HiUBT.get().track(ubtEvent)
        }
    }

    private fun onOrderStatusChanged(pair: Pair<Int, HLVehiclePaxOrderInfoModel>) {
        val info = orderInfo ?: return
        val paxOrder = info.paxOrderMap[pair.second.orderId]
        // Nothing happens when orderInfo is missing, the passenger order is unknown or the status
        // is unchanged.
        if (paxOrder != null && paxOrder.orderStatus != pair.first) {
            // 180 marks every passenger order -1 and 170 marks them all 60 before the update. The
            // update then writes pair.first onto the target order again.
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
                        // If initialization does not finish, the update is dropped. The inner
                        // launch waits for the resumed state again before applying it.
                        if (awaitInitializingFinish()) {
                            lifecycleScope.launchWhenResumed {
                                onOrderStatusUpdated(info, pair)
                            }
                        }
                    }
                    // Deferred statuses return here so they are not applied a second time right
                    // away.
                    return
                }
            }
            onOrderStatusUpdated(info, pair)
        }
    }

    private fun applyPathPlanningStrategy(
        qCongestion: Boolean,
        qHighway: Boolean,
        qCost: Boolean,
        qHighSpeed: Boolean,
        qHistory: Boolean = false
    ) {
        // qHistory plays no part in choosing the default strategy.
        val isDefaultStrategy = !qCongestion && !qHighway && !qCost && !qHighSpeed
        driverRouteManager?.apply {
            setOnlineCarHailingPlanRouteEnable(isOrderReady)
            // The all-default case uses strategy 10 only while the grey flag is "true"; otherwise
            // the flags are converted.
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
            // The route is recalculated only once navi settings exist.
            naviSettingModel?.let {
                reCalculateRoute()
            }
        }
    }

    private fun createAddressIcon(addStr: String): BitmapDescriptor {
        return StrokeTextView(activity).apply {
            textSize = 12f
            setStrokeColor(Color.WHITE)
            // textSize reads back in pixels. At 3x scaling, 12 reads as 36, which gives a stroke
            // of 6.
            setStrokeWidth((this.textSize / 6).toInt())
            maxLines = 3
            maxWidth = toPixelSize(160)
            ellipsize = TextUtils.TruncateAt.END
            setPadding(toPixelSize(8), toPixelSize(5), toPixelSize(8), toPixelSize(5))
            setTextColor(getDarkColor())// text color
            typeface = Typeface.DEFAULT_BOLD
            text = addStr
        }.let {
            BitmapDescriptorFactory.fromView(it)
        }
    }

}
