/*
 * Wraps one AMap marker. create stores the option and, if that option already has a position, adds
 * the marker at once. Otherwise the marker only reaches the map on the first non-null position
 * set. Until then, id returns a per-instance local id and position reads the option's. Visibility
 * is kept in a field, so a marker added later starts with the last value set.
 */
package com.cytavel.vehiclemap.component.marker

import android.os.Bundle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD

/**
 * A marker on the AMap: created from an option, put on the map once it has a position (from the
 * option or set later), with an extra bundle for whoever reads it back.
 */
class VehicleMarkerGD(private val map: VehicleMapGD) : IVehicleMarker {

    private var option = VehicleMarkerOption()
    private var marker: Marker? = null
    private var extra: Bundle? = null
    private var visible = true
    /**
     * Returned as id until the marker has been added to the map.
     */
    private val localId = "vehicle_marker_${System.identityHashCode(this)}"

    fun create(option: VehicleMarkerOption): VehicleMarkerGD {
        this.option = option
        option.latLng?.let { position = it }
        return this
    }

    fun setExtra(bundle: Bundle?) {
        extra = bundle
    }

    override val id: String
        get() = marker?.id ?: localId

    override var position: VehicleLatLng?
        get() = marker?.position?.let { VehicleLatLng(it.latitude, it.longitude) } ?: option.latLng
        set(value) {
            // The option keeps the value even when it is null, but a null value leaves an existing
            // marker where it is.
            option.latLng = value
            value ?: return
            val current = marker
            if (current != null) {
                current.position = LatLng(value.lat, value.lng)
                return
            }
            // On the first non-null position, the marker is built from the option's icon, anchor
            // and z-index as they are at that moment. Later changes to the option do not reach a
            // marker that already exists.
            marker = map.getMap().addMarker(
                MarkerOptions()
                    .position(LatLng(value.lat, value.lng))
                    .icon(option.icon)
                    .anchor(option.anchorU, option.anchorV)
                    .zIndex(option.zIndex)
                    .visible(visible)
            )
        }

    override val width: Int
        get() = option.icon?.width ?: 0

    override val height: Int
        get() = option.icon?.height ?: 0

    override fun setPosition(latLng: LatLng): IVehicleMarker {
        position = VehicleLatLng(latLng.latitude, latLng.longitude)
        return this
    }

    override var isVisible: Boolean
        get() = visible
        set(value) {
            visible = value
            marker?.isVisible = value
        }

    /**
     * Drops the map's listener entry under the marker's id before removing the marker. A later
     * position set adds a new marker.
     */
    override fun remove() {
        marker?.let { map.removeMarkerListener(it.id) }
        marker?.remove()
        marker = null
    }
}
