/*
 * Builds the app's address model from one web reverse-geocode answer: each nullable text field
 * becomes an empty string where the model's field is non-null, street and street number keep their
 * nulls, and the nearby POIs are converted one by one.
 */
package com.cytavel.map.model.regeo

import com.cytavel.map.model.poi.HLPoiItem
import com.cytavel.map.model.poi.PoiData
import java.io.Serializable

/**
 * The address found for a point, with the POIs around it.
 */
class HLReGeoAddress : Serializable {
    var formatAddress: String = ""
    var province: String = ""
    var cityName: String = ""
    var cityCode: String = ""
    var district: String = ""
    var adCode: String = ""
    var street: String? = null
    var streetNumber: String? = null
    var pois: ArrayList<HLPoiItem>? = null

    companion object {
        /** The address as the web reverse geocode sent it. */
        @JvmStatic
        fun convertHLWebReGeoAddress(down: WebReGeoCode): HLReGeoAddress = HLReGeoAddress().apply {
            formatAddress = down.formattedAddress ?: ""
            // Without an addressComponent every administrative field keeps its empty default, and
            // street and streetNumber stay null.
            down.addressComponent?.let {
                province = it.province ?: ""
                cityName = it.city ?: ""
                cityCode = it.cityCode ?: ""
                district = it.district ?: ""
                adCode = it.adCode ?: ""
                street = it.street
                streetNumber = it.streetNumber
            }
            // POIs the converter maps to null are dropped, so the list can be shorter than the
            // answer's; a null list in the answer leaves pois null, not empty.
            pois = down.pois?.mapNotNullTo(ArrayList()) { PoiData.convertServicePoiData(it) }
        }
    }
}
