/*
 * Reverse-geocodes one point into a VehiclePoi through HLGDReGeoManager, searching within 200 m.
 * The name comes from the given title if it is non-empty. Otherwise it is the nearest returned
 * poi's name, or else street and number joined.
 */
package com.cytavel.vehiclemap.component.poi

import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.manager.HLGDReGeoManager
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.recommend.recommend.VehicleRecommendSpotProvider
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.util.appContext

/** Reverse geocode of the pin position into a poi; a spot title, when given, names the poi. */
interface IVGeocodeSearch {
    suspend fun searchPoi(latLng: VehicleLatLng?, title: String?): VehiclePoi?
}

@Suppress("UNUSED_PARAMETER")
fun createGeocodeSearch(callback: VehicleRecommendSpotProvider.RecommendSpotActionFeatureCallback?): IVGeocodeSearch =
    object : IVGeocodeSearch {
        override suspend fun searchPoi(latLng: VehicleLatLng?, title: String?): VehiclePoi? {
            // A null point, or a result with no address, gives null rather than an empty poi.
            latLng ?: return null
            val query = HLReGeoCodeQuery().apply {
                point = HLLatLonPoint(latLng.lat, latLng.lng)
                radius = 200f
            }
            val address = HLGDReGeoManager.getReGeoCodeResult(appContext(), query).reGeoAddress ?: return null
            val nearest = address.pois?.minByOrNull { it.distance }
            // Example: title "" with nearest poi "Gate B" gives "Gate B". With no pois, street
            // "Main Rd" and a null number, it gives "Main Rd".
            val name = title?.takeIf { it.isNotEmpty() } ?: nearest?.name
                ?: listOfNotNull(address.street, address.streetNumber).joinToString("")
            // Map and plain coordinates are both the input point. poiId is empty when no poi was
            // found.
            return VehiclePoi(
                mapLat = latLng.lat, mapLon = latLng.lng, lat = latLng.lat, lon = latLng.lng,
                longAddr = address.formatAddress, shortAddr = name, cityCode = address.cityCode,
                cityName = address.cityName, adCode = address.adCode, adName = address.district,
                poiId = nearest?.poiId ?: ""
            )
        }
    }
