/*
 * Shared by the AMap and web geocoders, which both return HLGeoCodeResult. GeoCodeEntity is the
 * web answer, whose points are copied only on success; appKey and secretKey are used only by the
 * web call.
 */
package com.cytavel.map.model.geo

import com.cytavel.map.model.base.HLLBSErrorInfo
import com.cytavel.map.model.base.HLLatLonPoint

/** A geocode: the point of [address] in [city]; [geoQueryType] "geo_query_type_gd" or "geo_query_type_hello". */
class HLGeoCodeQuery {
    var appKey: String = ""
    var secretKey: String = ""
    var geoQueryType: String = "geo_query_type_gd"
    var address: String = ""
    var city: String = ""
}

class HLGeoCodeResult {
    var geoQuery: HLGeoCodeQuery? = null
    var points: List<HLLatLonPoint> = arrayListOf()
    var errorInfo: HLLBSErrorInfo? = null
}

class GeoCodeEntity {
    var points: List<HLLatLonPoint>? = null
}
