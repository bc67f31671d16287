package com.cytavel.map.model.regeo

import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.poi.PoiData

/** The arg0 of the web reverse geocode. */
class ReGeoArg0(var point: HLLatLonPoint? = null, var radius: Float = 0f)

/** The signed arg1 of the web reverse geocode. */
class ReGeoArg1(var timestamp: String = "", var appKey: String = "", var src: String = "", var signature: String = "")

/** A web reverse geocode answer; [infoCode] is the service's own code. */
class ReGeoCodeEntity {
    var infoCode: String? = null
    var data: ReGeoCodeData? = null
}

class ReGeoCodeData {
    var reGeoCodesList: List<WebReGeoCode>? = null
}

/** One address the web service found. */
class WebReGeoCode {
    var formattedAddress: String? = null
    var addressComponent: WebAddressComponent? = null
    var pois: List<PoiData>? = null
}

class WebAddressComponent {
    var province: String? = null
    var city: String? = null
    var cityCode: String? = null
    var district: String? = null
    var adCode: String? = null
    var street: String? = null
    var streetNumber: String? = null
}

/** The request a reverse geocode is tracked with. */
data class HLUbtReGeoCodeParams(val source: String = "", val point: HLLatLonPoint? = null)
