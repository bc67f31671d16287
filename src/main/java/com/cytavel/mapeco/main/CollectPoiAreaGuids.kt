/*
 * Returns the keys of every polygon entry that contains the given point, checking for cancellation
 * before each test so a long scan stops promptly.
 */
package com.cytavel.mapeco.main

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.polygon.IVehiclePolygon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

private suspend fun CoroutineScope.collectPoiAreaGuids(
    polygonSet: MutableSet<MutableMap.MutableEntry<String, IVehiclePolygon>>,
    poiLatLng: VehicleLatLng
): HashSet<String> {
    // This set is empty when no polygon contains the point, and its keys are unordered.
    val itemGuids = hashSetOf<String>()
    polygonSet.forEach {
        ensureActive()
        val isContain = it.value.contains(poiLatLng)
        if (isContain) {
            itemGuids.add(it.key)
        }
    }
    return itemGuids
}
