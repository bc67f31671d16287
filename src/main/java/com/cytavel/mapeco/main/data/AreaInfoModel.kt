package com.cytavel.mapeco.main.data

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/** A carpool area: its guid, name, bubble address, centre and outline (areaInfo as sent, areaLatLngList once read). */
class AreaInfoModel(
    var areaGuid: String = "",
    var areaName: String = "",
    var bubbleFormatAddr: String = "",
    var areaInfo: String = "",
    var center: LatLngModel = LatLngModel(),
    var areaLatLngList: List<VehicleLatLng> = emptyList()
)

/** A centre point as the server sends it. */
class LatLngModel(var lat: Double = 0.0, var lng: Double = 0.0) {
    companion object {
        fun lngOf(model: LatLngModel): Double = model.lng
    }
}

/** Where the selected point lies: whether its city is open, whether it is inside an area, which areas, and the point. */
class AreaPoiInfoModel(
    val isOpenCity: Boolean,
    val isInArea: Boolean,
    val areaGuids: Set<String>,
    val poi: VehiclePoi?
) {
    /** From the areas themselves: their guids. */
    constructor(isOpenCity: Boolean, isInArea: Boolean, areas: HashSet<AreaInfoModel>, poi: VehiclePoi?) :
        this(isOpenCity, isInArea, areas.mapTo(hashSetOf()) { it.areaGuid }, poi)
}
