/*
 * Builds a small view with the formatted distance and duration of a DrivePath. It wraps the view
 * in a marker and puts the marker at the user's start position. The marker is then recorded in the
 * fragment's marker list.
 */
package com.cytavel.maphitch

import android.view.LayoutInflater
import android.widget.TextView
import com.amap.api.services.route.DrivePath
import com.cytavel.majia.R
import com.cytavel.mapcommon.util.formatDistance
import com.cytavel.mapcommon.util.formatDuration
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

internal class ShowEtaInfoLambda(
        val fragment: HitchDriverOrderMapFragment,
        val path: DrivePath,
        val driverStartLatLng: VehicleLatLng,
        val cUserStartLatLng: VehicleLatLng) {

    fun run() {
        // The non-null assertion throws if the fragment has no context at this point.
        val context = fragment.context!!
        val etaView = LayoutInflater.from(context).inflate(R.layout.hl_vehicle_hitch_eta_layout, null)
        etaView.findViewById<TextView>(R.id.textDistance).text = formatDistance(path.distance)
        etaView.findViewById<TextView>(R.id.textTime).text = formatDuration(path.duration)
        // The marker is created at the driver start, and setPosition then moves it to the user
        // start.
        val marker = fragment.mapDelegate.markerFactory.createMarker(etaView, driverStartLatLng, 0.5f, 1.75f, 11.0f).setPosition(cUserStartLatLng.toLatLng())
        fragment.markers.add(marker)

    }
}
