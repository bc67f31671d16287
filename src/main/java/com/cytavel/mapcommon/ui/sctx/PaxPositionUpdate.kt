package com.cytavel.mapcommon.ui.sctx

import android.text.TextUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.cytavel.bundlelibrary.util.MD5Utils
import com.cytavel.mapcommon.net.model.VehicleUserPositionRes
import com.cytavel.mapcommon.util.VehicleUserPositionManager
import com.cytavel.vehiclemap.component.sctx.mode.HLVehiclePaxOrderInfoModel
import com.cytavel.vehiclemap.component.ubt.MapUbt

internal fun runPaxPositionUpdate(
    gd: HLVehicleDriverSCTXMapFragmentGD,
    paxOrderInfoModel: HLVehiclePaxOrderInfoModel
) {
    val orderId = paxOrderInfoModel.orderId
    var vehicleUserPositionManager = gd.userPositionManagers[orderId]
    // One manager per orderId. Observers are attached only when it is first created, so repeated
    // calls don't register duplicate callbacks.
    if (vehicleUserPositionManager == null) {
        vehicleUserPositionManager = VehicleUserPositionManager(gd, 5000L)
        gd.userPositionManagers[orderId] = vehicleUserPositionManager
        vehicleUserPositionManager.observePositionHidden(gd) { hidePaxMarker(gd, orderId, paxOrderInfoModel, it) }
        vehicleUserPositionManager.observePosition(gd) {
            updatePaxMarkerPosition(
                gd,
                orderId,
                paxOrderInfoModel,
                it
            )
        }
    }
    // An empty driver order id is passed as an empty string; otherwise its MD5 hash is passed.
    val driverOrderId = if (TextUtils.isEmpty(gd.orderInfoModel?.driverOrderId)) {
        ""
    } else {
        MD5Utils.md5(gd.orderInfoModel?.driverOrderId)
    }
    vehicleUserPositionManager.setDriverOrderId(driverOrderId)
    vehicleUserPositionManager.start(orderId, 2)
}

private fun updatePaxMarkerPosition(
    gd: HLVehicleDriverSCTXMapFragmentGD,
    orderId: String,
    paxOrderInfoModel: HLVehiclePaxOrderInfoModel,
    paxPosition: VehicleUserPositionRes
) {
    var gdPosition = LatLng(paxPosition.lat, paxPosition.lon)
    // The marker is created on the first position. If addMarker returns null, nothing is stored
    // and creation is retried on the next update.
    if (!gd.markerMap.containsKey(orderId)) {
        gd.naviView?.map?.run {
            val markerOptions = MarkerOptions()
            markerOptions.apply {
                anchor(0.5f, 0.47619048f)
                zIndex(-9.0f)
                icon(gd.vehicleIcon)
            }.let {
                addMarker(it)?.let { marker ->
                    marker.position = gdPosition
                    gd.markerMap[orderId] = marker
                }
            }
        }
        MapUbt.ubtPaxLocationState(orderId, paxOrderInfoModel.orderStatus, true)
    }
    // The shown state is logged again only when a hidden marker becomes visible.
    gd.markerMap[orderId]?.let { marker ->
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
    gd.markerMap[orderId]?.let {
        // The state is logged only when the requested visibility differs from the current one.
        if (it.isVisible != !hidePaxMarker!!) {
            MapUbt.ubtPaxLocationState(orderId, paxOrderInfoModel.orderStatus, !hidePaxMarker)
        }
    }
    gd.markerMap[orderId]?.let { marker ->
        marker.isVisible = hidePaxMarker?.not() ?: false
    }
    // A null position tells the zoom manager this passenger has no shown location.
    gd.zoomToSpanManager?.updatePaxOrderPosition(orderId, null)
}
