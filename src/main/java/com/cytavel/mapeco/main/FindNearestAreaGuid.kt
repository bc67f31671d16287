/*
 * Picks the entry whose latitude/longitude pair lies closest to the given location, using one
 * linear scan.
 */
package com.cytavel.mapeco.main

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.util.MapUtils

private suspend fun findNearestAreaGuid(
    dataList: List<Triple<String, Double, Double>>,
    myLocation: VehicleLatLng
): Pair<String, Boolean> {
    var itemGuid = ""
    var disTmp: Float = Float.MAX_VALUE
    dataList.forEach {
        val distance = MapUtils.calculateDistance(VehicleLatLng(it.second, it.third), myLocation)
        // The strict less-than keeps the first entry when distances tie.
        if (distance < disTmp) {
            disTmp = distance
            itemGuid = it.first
        }
    }
    // The second value is always false here.
    return Pair(itemGuid, false)
}
