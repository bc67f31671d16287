/*
 * Describes one route line and the builder that configures it. Each setter returns the builder, so
 * calls chain, as in setMap(map).setPath(path).setWidth(8f).build(). show simply calls draw.
 */
package com.cytavel.maphitch

import com.amap.api.maps.model.BitmapDescriptor
import com.cytavel.vehiclemap.component.map.IVehicleMap

/** One hitch route line on the map, styled by its builder. */
interface IVehicleRouteOverlay {
    fun draw()

    /** Puts the line on the map. */
    fun show() = draw()

    fun setVisible(visible: Boolean)

    fun remove()

    abstract class Builder {
        var map: IVehicleMap? = null
        var path: HitchDrivePath? = null
        // These style fields stay null until set. What build does with an unset one is up to each
        // concrete builder.
        var zIndex: Float? = null
        var color: Int? = null
        var texture: BitmapDescriptor? = null
        var textureList: List<BitmapDescriptor>? = null
        var width: Float? = null
        var offset: Float? = null

        fun setMap(map: IVehicleMap) = apply { this.map = map }
        fun setPath(path: HitchDrivePath) = apply { this.path = path }
        fun setZIndex(zIndex: Float) = apply { this.zIndex = zIndex }
        fun setColor(color: Int) = apply { this.color = color }
        fun setTexture(texture: BitmapDescriptor) = apply { this.texture = texture }
        fun setTextureList(textureList: List<BitmapDescriptor>) = apply { this.textureList = textureList }
        fun setWidth(width: Float) = apply { this.width = width }
        fun setOffset(offset: Float) = apply { this.offset = offset }

        // Each concrete builder turns the collected fields into an overlay.
        abstract fun build(): IVehicleRouteOverlay
    }
}
