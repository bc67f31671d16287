package com.cytavel.map.model.regeo

import com.cytavel.map.model.base.HLLatLonPoint
import java.io.Serializable

/**
 * A reverse-geocode request. [reGeoQueryType] picks the source ("regeo_query_type_gd" or
 * "regeo_query_type_hello"); [status] is written back with where the answer came from.
 */
class HLReGeoCodeQuery : Serializable {
    var appKey: String = ""
    var secretKey: String = ""
    var reGeoQueryType: String = "regeo_query_type_gd"
    var point: HLLatLonPoint? = null
    var radius: Float = 0f
    var layLonType: String = "autonavi"
    var businessIdentify: String = ""
    var status: String = ""
}
