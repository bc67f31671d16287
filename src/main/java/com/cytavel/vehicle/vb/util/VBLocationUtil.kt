/*
 * Reads location codes from the shared LocationManager, preferring the direct value and falling
 * back to the regeocode one.
 */
package com.cytavel.vehicle.vb.util

import android.text.TextUtils

internal object VBLocationUtil {

    fun getAdCode(): String {
        var adCode = com.cytavel.mapbundle.LocationManager.getInstance().adCode
        // TextUtils.isEmpty covers both null and "", so either one triggers the fallback.
        if (TextUtils.isEmpty(adCode)) {
            adCode = com.cytavel.mapbundle.LocationManager.getInstance().regeocodeAdCode
        }
        return adCode
    }

    fun getCityCode(): String {
        var cityCode = com.cytavel.mapbundle.LocationManager.getInstance().cityCode
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = com.cytavel.mapbundle.LocationManager.getInstance().regeocodeCityCode
        }
        return cityCode
    }
}
