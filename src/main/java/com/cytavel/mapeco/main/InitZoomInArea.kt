/*
 * Zooms the fragment toward the area nearest the device location, using the current polygons, the
 * area list and that location, then applying the fragment's padding.
 */
package com.cytavel.mapeco.main

import android.location.Location
import com.cytavel.mapeco.main.data.AreaInfoModel
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

private suspend fun CarpoolPaxMainMapFragment.initZoomInArea(areaInfoList: List<AreaInfoModel>, location: Location) {
    val pair = CarpoolPaxMainMapFragment.calculationNearestAreaGuid(
        mPolygonMap.entries,
        areaInfoList,
        VehicleLatLng(location.latitude, location.longitude)
    )
    zoomArea(pair, padding, VehicleLatLng(location.latitude, location.longitude))
}
