package com.cytavel.map.model.regeo

import com.cytavel.map.model.poi.HLPoiItem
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
}
