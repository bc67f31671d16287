/*
 * Request body for the "taxi.driver.tabConfigInfo" action, carrying the driver's current
 * coordinates and region codes. Unknown JSON properties are ignored when it is deserialized.
 */
package com.cytavel.atlas.business.tab.repo.model

import com.cytavel.mapbundle.LocationManager
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.vehicle.ui.utils.getAdCode
import com.cytavel.vehicle.ui.utils.getCityCode
import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
@ActionValue("taxi.driver.tabConfigInfo")
class EcoTabConfigRequest : BaseApiModel() {
    /**
     * Each property initializer runs on construction. Latitude and longitude come from two
     * separate getCurrentLatLng calls and are sent as strings.
     */
    var lat: String = LocationManager.getInstance().getCurrentLatLng().latitude.toString()
    var lon: String = LocationManager.getInstance().getCurrentLatLng().longitude.toString()
    var cityCode: String = getCityCode()
    var adCode: String = getAdCode()
}
