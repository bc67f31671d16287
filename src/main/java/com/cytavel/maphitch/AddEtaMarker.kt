/*
 * Adds a map marker that shows a drive path's distance and duration. A layout is inflated and
 * given the formatted texts, the marker factory turns that view into a marker, and the marker is
 * stored in the fragment's marker list.
 */
package com.cytavel.maphitch

import android.view.LayoutInflater
import android.widget.TextView
import com.amap.api.services.route.DrivePath
import com.cytavel.majia.R
import com.cytavel.mapcommon.util.formatDistance
import com.cytavel.mapcommon.util.formatDuration
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

fun HitchDriverOrderDetailMapFragment.addEtaMarker(
    path: DrivePath,
    driverStartLatLng: VehicleLatLng,
    cUserStartLatLng: VehicleLatLng
) {

    // context!! throws a NullPointerException when the fragment has no context.
    val etaView = LayoutInflater.from(context!!).inflate(R.layout.hl_vehicle_hitch_eta_layout, null).apply {
        findViewById<TextView>(R.id.textDistance).text = formatDistance(path.distance)
        findViewById<TextView>(R.id.textTime).text = formatDuration(path.duration)
    }
    // The marker is created at driverStartLatLng and then moved to cUserStartLatLng by setPosition
    // before it is stored.
    mapDelegate.markerFactory.createMarker(
        etaView,
        driverStartLatLng,
        0.5F,
        1.75F,
        11F
    ).setPosition(cUserStartLatLng.toLatLng()).apply {
        readMarkers().add(this)
    }
}
