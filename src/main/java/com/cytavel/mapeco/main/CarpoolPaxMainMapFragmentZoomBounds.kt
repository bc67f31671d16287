/*
 * Builds a bounding box centred on the user's location that covers the chosen area. It uses the
 * distance to the area's farthest vertex, turned into lat/lng offsets, and returns null when the
 * area id is null, empty or unknown.
 */
package com.cytavel.mapeco.main

import android.text.TextUtils
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.util.MapUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive

/**
 * 计算合适的缩放bound
 */
private suspend fun CarpoolPaxMainMapFragment.calculateZoomBounds(areaInfo: Pair<String, Boolean>?, myLocation: VehicleLatLng): Pair<VehicleLatLng, VehicleLatLng>? = coroutineScope {
    if (areaInfo != null && !TextUtils.isEmpty(areaInfo.first)) {
        val areaLatLngList = areaInfoMap[areaInfo.first]?.areaLatLngList
        // 找出离自己最远的距离
        if (areaLatLngList != null) {
            var maxDistance = 0f
            for (latLng in areaLatLngList) {
                // Stops the vertex loop once the calling coroutine is cancelled.
                ensureActive()
                val distance = MapUtils.calculateDistance(myLocation, latLng)
                if (distance > maxDistance) {
                    maxDistance = distance
                }
            }

            // With an empty vertex list maxDistance stays 0, so both offsets are 0 and the box
            // collapses to the user's point.
            val unitLat = maxDistance / CarpoolPaxMainMapFragment.unitLat
            val unitLng = maxDistance / CarpoolPaxMainMapFragment.unitLng

            return@coroutineScope Pair(VehicleLatLng(myLocation.lat + unitLat, myLocation.lng + unitLng), VehicleLatLng(myLocation.lat - unitLat, myLocation.lng - unitLng))
        }
    }
    return@coroutineScope null
}
