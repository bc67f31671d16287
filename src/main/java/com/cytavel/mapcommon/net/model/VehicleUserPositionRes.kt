package com.cytavel.mapcommon.net.model

/** A user's last reported position (GCJ-02). */
class VehicleUserPositionRes {
    var lat: Double = 0.0
    var lon: Double = 0.0
}
