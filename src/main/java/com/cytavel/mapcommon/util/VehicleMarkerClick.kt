package com.cytavel.mapcommon.util

import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.marker.IVehicleMarker

/** Runs [action] with the marker each time it is tapped on [map]; call it once the marker is placed. */
fun IVehicleMarker.onClick(map: IVehicleMap, action: (IVehicleMarker) -> Unit) {
    (map as? VehicleMapGD)?.addMarkerListener(id) { action(this) }
}
