/*
 * Draws a route polyline on the AMap map using settings gathered in a Builder. draw builds
 * PolylineOptions from whichever builder fields are non-null, adds the path points, and keeps the
 * returned Polyline so setVisible and remove can act on it. Visibility is recorded even before
 * drawing and applied once draw runs. After remove, draw does nothing. Instances can only be
 * created through Builder.build.
 */
package com.cytavel.maphitch

import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.cytavel.vehiclemap.component.map.VehicleMapGD

class VehicleRouteOverlayHB private constructor(private val builder: Builder) :
    IVehicleRouteOverlay {

    private var polyline: Polyline? = null

    /**
     * Throws ClassCastException on draw if the builder's map is not a VehicleMapGD.
     */
    private val vehicleMap: VehicleMapGD
        get() = builder.map as VehicleMapGD

    private var visible = true

    private var removed = false

    override fun draw() {
        if (removed) return
        val options = PolylineOptions()
        options.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
        // Falls back to a zIndex of -11 when the builder sets none.
        options.zIndex(builder.zIndex ?: -11F)
        if (builder.color != null) options.color(builder.color!!.toInt())
        if (builder.texture != null) options.setCustomTexture(builder.texture!!)
        if (builder.textureList != null) options.setCustomTextureList(builder.textureList!!)
        if (builder.width != null) options.width(builder.width!!)

        // If path or points is null, no points are added, but a polyline is still added to the
        // map.
        builder.path?.points?.map { LatLng(it.lat, it.lng) }?.let {
            options.addAll(it)
        }
        polyline = vehicleMap.getMap().addPolyline(options)
        // Reapplies the stored flag, so a setVisible(false) call made before draw leaves the new
        // polyline hidden.
        setVisible(visible)
    }

    override fun setVisible(visible: Boolean) {
        this.visible = visible
        polyline?.isVisible = visible
    }

    override fun remove() {
        // The flag is never reset, so an overlay cannot be drawn again after it is removed.
        removed = true
        polyline?.remove()
    }

    class Builder : IVehicleRouteOverlay.Builder() {
        override fun build(): IVehicleRouteOverlay {
            return VehicleRouteOverlayHB(this)
        }
    }
}
