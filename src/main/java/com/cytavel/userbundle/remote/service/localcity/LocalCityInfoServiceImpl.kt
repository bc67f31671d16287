/*
 * Builds a LocalCityInfo from the location manager's current fix and its city, district and
 * address fields, and marks it as sourced from location.
 */
package com.cytavel.userbundle.remote.service.localcity

import android.content.Context
import android.text.TextUtils
import com.cytavel.mapbundle.LocationManager
import com.cytavel.user.service.services.localcity.ILocalCityInfoService
import com.cytavel.user.service.services.localcity.model.LocalCityInfo

/** The city of the device's last location (null until a location with a city code is known). */
class LocalCityInfoServiceImpl : ILocalCityInfoService {

    override fun getLocalCityInfo(context: Context?): LocalCityInfo? {
        val manager = LocationManager.getInstance()
        // A missing fix and an empty city code both give null, so callers never receive a
        // half-filled record.
        val location = manager.getCurrentAMapLocation() ?: return null
        val cityCode = manager.getCityCode()
        if (TextUtils.isEmpty(cityCode)) return null
        return LocalCityInfo().apply {
            this.cityCode = cityCode
            cityName = manager.getCity()
            adCode = manager.getAdCode()
            adName = manager.getDistrict()
            // Coordinates go as decimal strings, so a latitude of 31.23 becomes "31.23".
            latitude = location.latitude.toString()
            longitude = location.longitude.toString()
            shortAddr = manager.getStreet()
            longAddr = manager.getFormatAddress()
            sourceType = LocalCityInfo.SOURCE_TYPE_LOCATION
        }
    }
}
