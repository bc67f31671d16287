/*
 * Draws the map for a finished order, then moves the camera to fit it. run picks one overlay: a
 * track found by trackId, a track found by the order's driver and passenger ids, or a planned
 * start-to-end route. It then frames the camera on whatever route polyline the fragment holds.
 */
package com.cytavel.mapcommon.base.order

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng
import com.cytavel.mapcommon.base.order.model.VehiclePaxOrderEntity

/**
 * 订单完成后的地图展示task
 */
class FinishMapUiTask(
    private val isShowDriverTrackById: Boolean,
    private val fragment: VehiclePaxOrderDetailsMapFragment,
    private val trackId: String,
    private val isShowDriverTrack: Boolean,
    private val orderEntity: VehiclePaxOrderEntity,
    private val startLatLng: LatLng,
    private val endLatLng: LatLng,
    private val startPoiId: String,
    private val endPoiId: String,
    private val aMap: AMap
) {

    suspend fun run() {

        // The flags are checked in order, so isShowDriverTrackById wins when both are true. If
        // neither is set, the planned route between the two points is drawn.
        when {
            isShowDriverTrackById -> VehiclePaxOrderDetailsMapFragment.forwardAddDriverTrackById(
                fragment,
                trackId,
                "TAXI",
                "eco_pax_finish_map"
            )

            isShowDriverTrack -> {
                val orderId = orderEntity.hlsctxPaxOrderEntity.originDriverOrderId
                // A missing paxOrderInfo or originPaxOrderId becomes an empty string, not null.
                val originPaxOrderId =
                    orderEntity.hlsctxPaxOrderEntity.paxOrderInfo?.originPaxOrderId ?: ""
                VehiclePaxOrderDetailsMapFragment.forwardAddDriverTrackLine(
                    fragment,
                    orderId,
                    originPaxOrderId,
                    "2",
                    "eco_pax_finish_map"
                )
            }

            else -> VehiclePaxOrderDetailsMapFragment.forwardAddDriverRouteLine(
                fragment,
                startLatLng,
                endLatLng,
                startPoiId,
                endPoiId
            )
        }

        // 有司机路线时按路线点缩放，否则按起终点缩放
        val polyline =
            VehiclePaxOrderDetailsMapFragment.getDriverRoutePolyline(fragment)
        // The polyline is read after the branch above has run. An absent or empty point list gives
        // nothing to frame.
        if (polyline != null && polyline.points.isNotEmpty()) {
            VehiclePaxOrderDetailsMapFragment.forwardAnimateCameraToBounds(
                fragment,
                aMap,
                polyline.points
            )
        } else {
            // This is the fallback: the camera frames only the start and end points.
            VehiclePaxOrderDetailsMapFragment.forwardAnimateCameraToBounds(
                fragment,
                aMap,
                listOf(startLatLng, endLatLng)
            )
        }
    }
}
