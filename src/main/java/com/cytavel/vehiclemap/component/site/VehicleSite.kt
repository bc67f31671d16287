package com.cytavel.vehiclemap.component.site

import android.graphics.drawable.Drawable
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * One stop of a trip on the map (the rider's place, boarding, drop-off, end): its point, drawn as a
 * marker of the given factory type and, when asked, a bubble of [bubbleType] (0: none).
 */
open class VehicleSite @JvmOverloads constructor(
    val position: VehiclePoi,
    protected val mapDelegate: IVehicleMapDelegate,
    private val markerType: Int,
    private val bubbleType: Int = 0
) {
    protected val markers = mutableListOf<IVehicleMarker>()

    /** The marker's own picture, when the site has one (a head). */
    protected var icon: Drawable? = null

    private var showBubble = false

    /** A site at 0,0 has no known place. */
    val isKnown: Boolean
        get() = position.lat != 0.0 && position.lon != 0.0

    /** Draws the site again, with its bubble when [showBubble] and the site has one. */
    open fun draw(showBubble: Boolean) {
        this.showBubble = showBubble
        remove()
        val at = VehicleLatLng.fromPoi(position)
        markers.add(mapDelegate.markerFactory.createMarker(markerType, position, icon = icon).apply { this.position = at })
        if (showBubble && bubbleType != 0) {
            markers.add(mapDelegate.markerFactory.createMarker(bubbleType, position).apply { this.position = at })
        }
    }

    /** Redraws with the same bubble choice (after the icon changed). */
    protected fun redraw() {
        if (markers.isNotEmpty()) draw(showBubble)
    }

    fun updatePosition(latLng: VehicleLatLng?) {
        latLng ?: return
        position.lat = latLng.lat
        position.lon = latLng.lng
        markers.forEach { it.position = latLng }
    }

    fun remove() {
        markers.forEach { it.remove() }
        markers.clear()
    }
}
