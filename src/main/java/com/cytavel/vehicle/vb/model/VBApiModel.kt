/*
 * Base for request models: fills in position, city code and area code when the object is
 * constructed.
 */
package com.cytavel.vehicle.vb.model

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.vehicle.vb.util.VBLocationUtil

open class VBApiModel : BaseApiModel() {
    /**
     * Values are read once, so a reused request keeps its old position.
     */
    var lat = LocationManager.getInstance().currentLatLng.latitude.toString()
    var lon = LocationManager.getInstance().currentLatLng.longitude.toString()

    /** 城市编码 **/
    var cityCode = VBLocationUtil.getCityCode()

    var adCode: String = VBLocationUtil.getAdCode()
}
