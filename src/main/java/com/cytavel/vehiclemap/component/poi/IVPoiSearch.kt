/*
 * Declares a suspending keyword search within a city that yields one VehiclePoi or null.
 */
package com.cytavel.vehiclemap.component.poi

import com.amap.api.services.core.AMapException

interface IVPoiSearch {
    @Throws(AMapException::class)
    suspend fun searchNearestPoi(
        query: String,
        cityCode: String
    ): VehiclePoi?
}
