/*
 * Each getMapPoiService call builds a new MapPOISercviceImpl, and so a new fragment.
 */
package com.cytavel.map_business_poi.main.service

import com.cytavel.mapservice.IMapBusinessService
import com.cytavel.mapservice.services.IMapPOIService

class MapBusinessServiceImpl : IMapBusinessService {
    override fun getMapPoiService(): IMapPOIService {
        return MapPOISercviceImpl()
    }
}
