package com.cytavel.mapservice

import com.cytavel.mapservice.services.IMapPOIService

/**
 * Router service (key "PoiMapServiceImplKey") that hands out the POI map.
 */
interface IMapBusinessService {
    fun getMapPoiService(): IMapPOIService
}
