/*
 * Maps a VehiclePoi onto POIEntity by passing its fields by position, so their order must follow
 * POIEntity's constructor.
 */
package com.cytavel.map_business_poi.main

import com.cytavel.mapservice.model.POIEntity
import com.cytavel.vehiclemap.component.poi.VehiclePoi

internal fun VehiclePoi.toPoiEntity(): POIEntity {
    return POIEntity(mapLat, mapLon, lon, lat,
        longAddr, shortAddr, cityCode, cityName, adCode,
        adName, poiId, poiType, recommend)
}
