package com.cytavel.eco.data.model

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.vehicleplatform.utils.locationAdCode
import com.cytavel.vehicleplatform.utils.locationCityCode

/**
 * eco 的 api model
 */
open class EcoApiModel : BaseApiModel() {
    /**
     * Location and city values are read once, when the model is built; subclasses may override
     * them.
     */
    open var lat: String = LocationManager.instance.currentLatLng.latitude.toString()
    open var lon: String = LocationManager.instance.currentLatLng.longitude.toString()
    open var cityCode: String = locationCityCode()
    open var adCode: String = locationAdCode()
}
