package com.cytavel.advertbundle.utils

import com.cytavel.mapbundle.LocationManager

object AdUtils {

    /** The url with the user's current position (lat, lng) added to its query. */
    @JvmStatic
    fun appendCoordinate(url: String?): String {
        val latLng = LocationManager.getInstance().currentLatLng
        return AdvertH5Helper.addParams(url, "lat", latLng.latitude.toString(), "lng", latLng.longitude.toString())
    }
}
