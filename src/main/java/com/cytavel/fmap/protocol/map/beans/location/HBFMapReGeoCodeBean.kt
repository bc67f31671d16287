/*
 * Holds coordinates, two key strings, a query type and a radius, all mutable with defaults.
 */
package com.cytavel.fmap.protocol.map.beans.location

import org.codehaus.jackson.annotate.JsonIgnoreProperties

/**
 * Jackson skips unrecognised JSON properties instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HBFMapReGeoCodeBean {
    var lat: Double = 0.0
    var lng: Double = 0.0
    var appKey: String = ""
    var secretKey: String = ""
    var reGeoQueryType: String? = ""
    var radius: Float = 1000F
    var layLonType: String? = ""
}
