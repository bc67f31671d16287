package com.cytavel.userbundle.business.medal.utils

import android.content.Context
import android.location.LocationManager

object MedalLocationUtils {
    /** Whether the device can locate (GPS or network on): the ranking is of the member's city. */
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
