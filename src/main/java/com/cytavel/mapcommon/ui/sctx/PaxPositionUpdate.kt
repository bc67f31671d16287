/*
 * Keeps one passenger marker per order id on the navigation map, fed by a position manager per
 * order that is stored on the fragment. The first call for an order creates the manager and wires
 * its position reports to updatePaxMarkerPosition and its lost reports to hidePaxMarker. Later
 * calls only restart its loop. Marker visibility changes are logged through MapUbt and forwarded
 * to the zoom-to-span manager.
 */
package com.cytavel.mapcommon.ui.sctx

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.cytavel.mapcommon.net.model.VehicleUserPositionRes
import com.cytavel.maphitch.utils.HitchPaxPositionManager
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.sctx.ubtPaxLocationState
import com.cytavel.vehiclemap.component.ubt.MapUbt

internal fun runPaxPositionUpdate(
    gd: HLVehicleDriverSCTXMapFragmentGD,
    paxOrderInfoModel: HLVehiclePaxOrderInfoModel
) {
    val orderId = paxOrderInfoModel.orderId
    var vehicleUserPositionManager = gd.mPaxPositionManagerMap[orderId]
    // Callbacks are registered only when the manager is created, so they keep the
    // paxOrderInfoModel from that first call and log that model's order status from then on.
    if (vehicleUserPositionManager == null) {
        vehicleUserPositionManager = HitchPaxPositionManager(gd, 5000L)
        gd.mPaxPositionManagerMap[orderId] = vehicleUserPositionManager
        vehicleUserPositionManager.observePositionLost(gd) { hidePaxMarker(gd, orderId, paxOrderInfoModel, it) }
        vehicleUserPositionManager.observeUserPosition(gd) {
            updatePaxMarkerPosition(
                gd,
                orderId,
                paxOrderInfoModel,
                it
            )
        }
    }
    vehicleUserPositionManager.startLoop(orderId, 2)
}

/** Stops polling the passenger's position and hides the marker. */
internal fun hidePaxPositionUpdate(gd: HLVehicleDriverSCTXMapFragmentGD, paxOrderInfoModel: HLVehiclePaxOrderInfoModel) {
    // Removing the manager means the next runPaxPositionUpdate for this order builds a fresh one
    // with new callbacks.
    gd.mPaxPositionManagerMap.remove(paxOrderInfoModel.orderId)?.stopLoop()
    hidePaxMarker(gd, paxOrderInfoModel.orderId, paxOrderInfoModel, true)
}

private fun updatePaxMarkerPosition(
    gd: HLVehicleDriverSCTXMapFragmentGD,
    orderId: String,
    paxOrderInfoModel: HLVehiclePaxOrderInfoModel,
    paxPosition: VehicleUserPositionRes
) {
    var gdPosition = LatLng(paxPosition.lat, paxPosition.lon)
    // The marker is added on the first report. If the map is missing or addMarker returns null,
    // nothing is stored, the state is still logged, and the next report tries again.
    if (!gd.mPaxMarkerMap.containsKey(orderId)) {
        gd.naviView?.map?.run {
            val markerOptions = MarkerOptions()
            markerOptions.apply {
                anchor(0.5f, 0.47619048f)
                zIndex(-9.0f)
                icon(gd.mPaxIconBitmapDescriptor)
            }.let {
                addMarker(it)?.let { marker ->
                    marker.position = gdPosition
                    gd.mPaxMarkerMap[orderId] = marker
                }
            }
        }
        MapUbt.ubtPaxLocationState(orderId, paxOrderInfoModel.orderStatus, true)
    }
    gd.mPaxMarkerMap[orderId]?.let { marker ->
        if (!marker.isVisible) {
            MapUbt.ubtPaxLocationState(orderId, paxOrderInfoModel.orderStatus, true)
        }
        marker.isVisible = true
        marker.position = gdPosition
    }
    gd.zoomToSpanManager?.updatePaxOrderPosition(orderId, gdPosition)
}

private fun hidePaxMarker(
    gd: HLVehicleDriverSCTXMapFragmentGD,
    orderId: String,
    paxOrderInfoModel: HLVehiclePaxOrderInfoModel,
    hidePaxMarker: Boolean?
) {
    gd.mPaxMarkerMap[orderId]?.let {
        // The flag must be non-null when a marker exists. For example, with true on a visible
        // marker, isVisible true differs from false, so the hide is logged.
        if (it.isVisible != !hidePaxMarker!!) {
            MapUbt.ubtPaxLocationState(orderId, paxOrderInfoModel.orderStatus, !hidePaxMarker)
        }
    }
    gd.mPaxMarkerMap[orderId]?.let { marker ->
        marker.isVisible = hidePaxMarker?.not() ?: false
    }
    // Null clears this order's position from the zoom span even when no marker was ever created.
    gd.zoomToSpanManager?.updatePaxOrderPosition(orderId, null)
}
