package com.cytavel.recommend.utils

import android.app.Application
import com.cytavel.vehiclemap.util.getApplication

/** The app context the recommend-spot code draws and queries with. */
fun getContext(): Application = getApplication()

/**
 * Whether the device can locate now (location permission and a provider on), as the spot manager
 * found it; the self spot manager snaps to spots from a location fix only while it can.
 */
object HLRecommendUtil {
    @Volatile
    private var locateAvailable = true

    fun setLocateAvailable(available: Boolean) {
        locateAvailable = available
    }

    fun isLocateAvailable(): Boolean = locateAvailable
}
