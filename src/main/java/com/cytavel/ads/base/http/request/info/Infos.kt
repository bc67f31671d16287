/*
 * Holds the location and app facts that each ad request carries.
 */
package com.cytavel.ads.base.http.request.info

class GeoInfo {
    var ad: String? = null
    var city: String? = null
    var lat: Double = 0.0
    var lon: Double = 0.0
}

class AppInfo {
    var ver: String? = null
    var packageName: String? = null
}
