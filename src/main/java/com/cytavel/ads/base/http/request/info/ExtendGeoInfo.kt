package com.cytavel.ads.base.http.request.info

/** A place the ad request is made for instead of the phone's own location. */
data class ExtendGeoInfo(
    var poiCityCode: String? = null,
    var poiAdCode: String? = null,
)
