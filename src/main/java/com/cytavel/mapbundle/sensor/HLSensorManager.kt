package com.cytavel.mapbundle.sensor

import android.content.Context
import com.amap.api.location.AMapLocation

/**
 * Collects device sensor readings alongside location fixes and hands them out as JSON.
 */
abstract class HLSensorManager {
    abstract fun attachContext(context: Context)

    abstract fun onLocationChanged(amapLocation: AMapLocation)

    abstract fun getCurrentFeatureJson(): String

    abstract fun getUserFeatureJson(): String

    abstract fun unregisterSensors()
}
