package com.cytavel.mapbundle.datasource

import com.cytavel.mapbundle.LocationManager
import org.json.JSONObject

/**
 * The data behind the app's current location fix, as JSON for reports: where, how accurate, from which
 * source (AMap's location type and provider) and when; null before the first fix.
 */
class LocationDataStoreManager private constructor() {

    val locationDataSourceJson: String?
        get() {
            val location = LocationManager.getInstance().currentAMapLocation ?: return null
            return JSONObject().apply {
                put("lat", location.latitude)
                put("lng", location.longitude)
                put("accuracy", location.accuracy.toDouble())
                put("locationType", location.locationType)
                put("provider", location.provider ?: "")
                put("time", location.time)
            }.toString()
        }

    companion object {
        private val shared by lazy { LocationDataStoreManager() }

        @JvmStatic
        fun getInstance(): LocationDataStoreManager = shared
    }
}
