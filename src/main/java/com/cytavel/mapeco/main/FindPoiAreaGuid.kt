/*
 * Returns the key of the first polygon entry, in the set's iteration order, that contains the
 * point, or null when none does.
 */
package com.cytavel.mapeco.main

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.polygon.IVehiclePolygon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive

private suspend fun CoroutineScope.findPoiAreaGuid(
    polygonSet: MutableSet<MutableMap.MutableEntry<String, IVehiclePolygon>>,
    poiLatLng: VehicleLatLng
): String? {
    var itemGuid: String? = null
    // Stops at the first area that contains the point.
    run out@{
        polygonSet.forEach {
            ensureActive()
            if (!isActive) {
                return@forEach
            }
            val isContain = it.value.contains(poiLatLng)
            if (isContain) {
                itemGuid = it.key
                // Leaves the run block and so ends the whole scan, whereas return@forEach would
                // only move on to the next entry.
                return@out
            }
        }
    }
    return itemGuid
}
