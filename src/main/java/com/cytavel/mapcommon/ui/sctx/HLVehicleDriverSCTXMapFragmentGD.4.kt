package com.cytavel.mapcommon.ui.sctx

import android.text.TextUtils
import android.view.View
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.sctx.SCTXNaviViewListener
import com.amap.sctx.WayPointInfo
import com.blankj.utilcode.util.GsonUtils
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.map.navigator.model.HLNaviCarLocation
import com.cytavel.map.navigator.model.HLNaviLocation
import com.cytavel.mapcommon.util.VehicleZoomToSpanManagerGD
import com.cytavel.support.kotlin.extensions.clickWithTrigger
import com.cytavel.vehiclemap.component.sctx.HLVehicleDriverSCTXMapFragment
import com.cytavel.vehiclemap.component.sctx.enums.HLLinkType
import com.cytavel.vehiclemap.component.sctx.enums.HLRoadClass
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.mode.HLVehicleWaypointModel

class HLVehicleDriverSCTXMapFragmentGD : HLVehicleDriverSCTXMapFragment(), AMapNaviListener, ParallelRoadListener,
    SCTXNaviViewListener {

    companion object {
        const val TAG = "HLTaxiSctxFragment"
        const val REFRESH_INTERVAL_MS = 5_000L
        const val CODE_ORDER_CHANGED = 2201
        const val BIZ_TYPE_DRIVING = "2"
    }

    private var mCarMarker: Marker? = null
    private var iconDescriptor: BitmapDescriptor? = null

    private var hasArrivedWaypoint = false

    private var ubtBizInfo: HLSCTXUbtBizInfo? = null
    private var naviLocation: HLNaviLocation? = null
    private var carLocation: HLNaviCarLocation? = null
    private var wayPointInfos: List<WayPointInfo>? = null
    private var isNaviPaused = false

    private var zoomToSpanManager: VehicleZoomToSpanManagerGD? = null

    private var currentPoiId: String? = null
    private var auxRoadShown = false
    private var elevatedRoadShown = false

    private var waypointModels: MutableList<HLVehicleWaypointModel>? = null

    /**
     * Updates currentPoiId and naviLocation for the current passenger order. driverOrderType
     * values other than 0 and 1 leave both fields unchanged.
     */
    private fun updateNaviLocation(model: HLVehicleOrderInfoModel, now: Pair<Int, HLVehiclePaxOrderInfoModel>) {
        when (model.driverOrderType) {
            0 -> {
                val paxOrder = model.paxOrderMap[now.second.orderId]
                // Status 20 targets the passenger's start point; every other status targets the
                // end point.
                naviLocation = when (now.first) {
                    20 -> {
                        currentPoiId = paxOrder?.startPOIId ?: ""
                        // The early return exits the whole function, so naviLocation keeps its old
                        // value while currentPoiId has already been reset, to "" if the order is
                        // absent.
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
                // Uses the last waypoint from the most recent buildWayPoints call, so that call
                // must run first.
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

    private fun isSpeedAbove(speedKilometerPerHour: Int): Boolean {
        // A missing location or speed counts as 0. The speed is truncated to Int and compared
        // strictly, so 30.9 is not above 30.
        return (carLocation?.speed?.toInt() ?: 0) > speedKilometerPerHour
    }

    private fun reportWaypoints(list: List<HLVehicleWaypointModel>?) {
        // A null list sends nothing, but an empty list is still tracked.
        if (list == null) return
        val event = BasePointUbtEvent("sctx.driver.update.gdwaypoints2", "ecoexpress")
            .apply {
                putBusinessInfo("waypointList", GsonUtils.toJson(list))
            }
        HiUBT.getInstance().track(event)
    }

    /**
     * Unlisted codes, including null, map to an empty string.
     */
    private fun mapStatusCode(statusCode: Int?) = when (statusCode) {
        20 -> "1"
        50 -> "2"
        40 -> "3"
        -1, 180, 170, 60 -> "4"
        else -> ""
    }

    /**
     * Null or unknown values fall back to DEFAULT, as in toRoadClass.
     */
    private fun toLinkType(type: Int?) = when (type) {
        0 -> HLLinkType.ORDINARY_ROAD
        1 -> HLLinkType.CHANNEL
        2 -> HLLinkType.TUNNEL
        3 -> HLLinkType.BRIDGE
        4 -> HLLinkType.VIADUCT
        else -> HLLinkType.DEFAULT
    }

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
     * Rebuilds the waypoints in paxOrderSequence order. l and waypointModels get one entry each
     * per accepted stop, so their first and last items match. If waypointModels is null, only l is
     * filled and the restyling below is skipped.
     */
    private fun buildWayPoints(model: HLVehicleOrderInfoModel): MutableList<WayPointInfo> {
        val l = mutableListOf<WayPointInfo>()
        // Clears the previous result and its markers first, so repeated calls do not stack stale
        // stops.
        waypointModels?.clear()
        releaseNaviMarkers()
        model.paxOrderSequence.forEach {
            when (it.sequenceType) {
                0 -> {
                    val order = model.paxOrderMap[it.paxOrderId]
                    // A pickup stays while the status is below 50 and is not -1.
                    if (order != null && order.orderStatus < 50 && order.orderStatus != -1) {
                        var mId = ""
                        // The id is the MD5 of the passenger order id, or "" when that id is
                        // empty.
                        if (!TextUtils.isEmpty(it.paxOrderId)) {
                            mId = MD5Utils.encode(it.paxOrderId)
                        }
                        l += WayPointInfo(0, mId, LatLng(order.startLatLng.lat, order.startLatLng.lng)).apply {
                            setStyle(WayPointInfo.Style().apply {
                                setIcon(getWaypointStartBitmapDescriptor())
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
                    // A drop-off stays longer, while the status is below 60 and is not -1.
                    if (order != null && order.orderStatus < 60 && order.orderStatus != -1) {
                        var mId = ""
                        if (!TextUtils.isEmpty(it.paxOrderId)) {
                            mId = MD5Utils.encode(it.paxOrderId)
                        }
                        l += WayPointInfo(1, mId, LatLng(order.endLatLng.lat, order.endLatLng.lng)).apply {
                            setStyle(WayPointInfo.Style().apply {
                                setIcon(getWaypointEndBitmapDescriptor())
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
        if (!l.isNullOrEmpty() && !models.isNullOrEmpty()) {
            val start = l.first()
            val end = l.last()
            // Only a route that starts with a pickup or ends with a drop-off gets the start or end
            // pin. A mid-route stop keeps the centred waypoint icon.
            if (start.type == 0) {
                start.setStyle(WayPointInfo.Style().apply {
                    this.setIcon(getStartPointBitmapDescriptor())
                    // A y anchor near 1 puts the point at the icon's bottom edge instead of its
                    // centre.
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

            zoomToSpanManager?.let {
                // Sets the first remaining stop as the zoom-span waypoint.
                it.setWaypoint(LatLng(models.first().lat, models.first().lon))
            }
        }
        reportWaypoints(waypointModels)
        // Kept so later callers can reuse the last built list.
        wayPointInfos = l
        return l
    }

    /**
     * Returns "" for a null or empty id, so MD5Utils.encode never gets null.
     */
    private fun encodeOrderId(orderId: String?) = if (TextUtils.isEmpty(orderId)) "" else MD5Utils.encode(orderId!!)

    private fun onButton4Click(it: View) {
        clickWithTrigger(action = initView4Action(this))
    }

    private fun onButton5Click(it: View) {
        clickWithTrigger(action = initView5Action(this))
    }

    private fun onButton6Click(it: View) {
        clickWithTrigger(action = initView6Action(this))
    }
}
