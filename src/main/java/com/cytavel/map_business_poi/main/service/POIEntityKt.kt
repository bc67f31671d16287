package com.cytavel.map_business_poi.main.service

import com.cytavel.mapservice.model.POIEntity
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * The reverse of toPoiEntity: the same fields, by name.
 */
internal fun POIEntity.toVehiclePoi() = VehiclePoi(mapLat = mapLat, mapLon = mapLon, lon = lon, lat = lat,
    longAddr = longAddr, shortAddr = shortAddr, cityCode = cityCode, cityName = cityName, adCode = adCode,
    adName = adName, poiId = poiId, poiType = poiType, recommend = recommend)
