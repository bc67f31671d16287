/*
 * Serializable address record with string coordinates, long and short address, city and area
 * codes, POI id, source and a type code; the companion derives that code from an AMap
 * reverse-geocode result.
 */
package com.cytavel.eco_middle_business.data.business.security.model

import com.amap.api.services.geocoder.RegeocodeAddress

import java.io.Serializable

class EcoAddrInfo(
    var lon: String = "",
    var lat:String = "",
    var longAddr:String = "",
    var shortAddr:String = "",
    var cityCode:String = "",
    var cityName:String = "",
    var adCode:String = "",
    var poiId:String = "",
    var recommend: Boolean = false,
    var source:Int = 0,
    var streetInfo:String = "",
    var addrType: Int = 0): Serializable {
    companion object {

        const val ADDRESS_TYPE_UNKNOWN = -1
        const val ADDRESS_TYPE_ADDRESS = 1
        const val ADDRESS_TYPE_POI = 2
        const val ADDRESS_TYPE_RECOMMEND = 3

        /**
         * Recommend wins: true gives 3 even with POIs. Otherwise a non-empty POI list gives 2, and
         * a null or empty one gives 1; UNKNOWN is never returned.
         */
        fun getAddrType(regeocodeAddress: RegeocodeAddress, recommend: Boolean): Int {
            val type: Int
            if (regeocodeAddress.pois != null && !regeocodeAddress.pois.isEmpty()) {
                type = EcoAddrInfo.ADDRESS_TYPE_POI
            } else {
                type = EcoAddrInfo.ADDRESS_TYPE_ADDRESS
            }
            return if (recommend) EcoAddrInfo.ADDRESS_TYPE_RECOMMEND else type
        }

    }
}
