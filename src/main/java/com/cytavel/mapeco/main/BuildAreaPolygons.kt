/*
 * Turns area records into polygon options, each paired with its source record, in input order. An
 * area's outline is decoded only when it has no cached coordinates yet.
 */
package com.cytavel.mapeco.main

import com.cytavel.mapeco.main.data.AreaInfoModel
import com.cytavel.vehiclemap.component.polygon.VehiclePolygonOptions
import com.cytavel.vehiclemap.util.MapUtils
import com.cytavel.vehiclemap.util.decodeArea
import com.cytavel.vehiclemap.util.toLatLngList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

internal suspend fun CoroutineScope.buildAreaPolygons(
    areaInfoList: List<AreaInfoModel>
): List<Pair<VehiclePolygonOptions, AreaInfoModel>> {
    val result = ArrayList<Pair<VehiclePolygonOptions, AreaInfoModel>>(areaInfoList.size)
    areaInfoList.forEach { area ->
        ensureActive()
        if (area.areaLatLngList.isEmpty()) {
            // Stores the decoded points back on the record, so later builds of the same record
            // skip decoding.
            area.areaLatLngList = MapUtils.decodeArea(area.areaInfo).toLatLngList()
        }
        result.add(VehiclePolygonOptions(
            area.areaLatLngList,
            referenceId = area.areaGuid
        ) to area)
    }
    return result
}
