/*
 * Runs an AMap POI keyword search inside a city and maps the closest returned item into a
 * VehiclePoi, or returns null when nothing comes back. A failed search surfaces as AMapException.
 */
package com.cytavel.vehiclemap.component.poi

import com.amap.api.services.core.AMapException
import com.amap.api.services.poisearch.PoiSearch
import com.cytavel.vehiclemap.util.appContext

class VPoiSearch : IVPoiSearch {

    // 找到最近的poi
    @Throws(AMapException::class)
    override suspend fun searchNearestPoi(keyword: String, city: String): VehiclePoi? {
        // Asks for page 1 with a page size of 1; minByOrNull then keeps the smallest distance
        // among whatever list arrives, giving null for a null or empty list.
        val query = PoiSearch.Query(keyword, "", city)
        query.pageNum = 1
        query.pageSize = 1
        val result = PoiSearch(appContext(), query).searchPOI()
        val item = result?.pois?.minByOrNull { item ->
            item.distance
        }
        return item?.let {
            // The same latLonPoint fills both coordinate pairs, with 0.0 when it is missing;
            // snippet becomes longAddr, title becomes shortAddr, poiType is empty and recommend is
            // false.
            VehiclePoi(
                it.latLonPoint?.latitude ?: 0.0,
                it.latLonPoint?.longitude ?: 0.0,
                it.latLonPoint?.longitude ?: 0.0,
                it.latLonPoint?.latitude ?: 0.0,
                it.snippet,
                it.title,
                it.cityCode,
                it.cityName,
                it.adCode,
                it.adName,
                it.poiId,
                "",
                false
            )
        }
    }
}
