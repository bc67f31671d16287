package com.cytavel.mapbundle

import java.util.concurrent.CopyOnWriteArrayList

/** One three-axis sensor reading; all values as text. */
class DeviceSensorModel {
    var x: String? = null
    var y: String? = null
    var z: String? = null
    var t: String? = null
    var acc: String? = null
}

/** Altitude estimated from air pressure. */
class DeviceSensorHeightModel {
    var v: String? = null
    var t: String? = null
    var acc: String? = null
}

/** The latest readings of every sensor at one location fix. */
class HLDeviceSensor {
    var rotation: DeviceSensorModel? = null
    var acceleration: DeviceSensorModel? = null
    var gravity: DeviceSensorModel? = null
    var magentic: DeviceSensorModel? = null
    var rAltitude: DeviceSensorHeightModel? = null
}

/** One location fix as a user feature. */
class LocationFeature {
    var acc: String? = null
    var altitude: String? = null
    var speed: Float = 0f
    var description: String? = null
    var t: String? = null
    var bearing: String? = null
    var gpsAcc: Int = 0
    var lat: Double = 0.0
    var lon: Double = 0.0
    var heading: String? = null
    var conScenario: Int = 0
    var coordType: String? = null
}

/** Recent location fixes with the sensor readings taken at each. */
data class HLLocationUserFeature(
    var deviceSensor: CopyOnWriteArrayList<HLDeviceSensor>? = null,
    var locFeature: CopyOnWriteArrayList<LocationFeature>? = null
)
