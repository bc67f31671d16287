/*
 * Adds the current latitude, longitude, cityCode and adCode to the base API model; each value is
 * read once when an instance is built, and subclasses may override them.
 */
package com.cytavel.eco.data.model

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.vehicle.ui.utils.getAdCode
import com.cytavel.vehicle.ui.utils.getCityCode

/**
 * eco 的 api model
 */
open class EcoApiModel : BaseApiModel() {
    open var lat: String = LocationManager.getInstance().currentLatLng.latitude.toString()
    open var lon: String = LocationManager.getInstance().currentLatLng.longitude.toString()
    open var cityCode: String = getCityCode()
    open var adCode: String = getAdCode()
}
