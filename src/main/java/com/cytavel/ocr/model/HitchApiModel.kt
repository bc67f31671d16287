/*
 * Extends BaseApiModel with position and region fields that subclasses inherit.
 */
package com.cytavel.ocr.model

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.vehicle.ui.utils.getAdCode
import com.cytavel.vehicle.ui.utils.getCityCode

open class HitchApiModel : BaseApiModel() {
    /**
     * All four defaults are read once, when each instance is built, so a later change of location
     * does not update an existing object.
     */
    var lat: String = LocationManager.getInstance().currentLatLng.latitude.toString()
    var lon: String = LocationManager.getInstance().currentLatLng.longitude.toString()
    var cityCode: String = getCityCode()
    var adCode: String = getAdCode()
}
