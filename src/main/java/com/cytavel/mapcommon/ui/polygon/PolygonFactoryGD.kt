/*
 * Turns VehiclePolygonOptions into AMap polygons on the map of a VehicleMapGD. Each polygon is
 * wrapped in a handle whose remove deletes it from the map and whose contains asks the options,
 * not the drawn shape.
 */
package com.cytavel.mapcommon.ui.polygon

import android.graphics.Color
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.polygon.IPolygonFactory
import com.cytavel.vehiclemap.component.polygon.IVehiclePolygon
import com.cytavel.vehiclemap.component.polygon.VehiclePolygonOptions

/** Areas as AMap polygons (light fill, thin outline). */
class PolygonFactoryGD(private val vehicleMapGD: VehicleMapGD) : IPolygonFactory {

    override fun addPolygon(options: VehiclePolygonOptions): IVehiclePolygon {
        // Each option point becomes an AMap LatLng in list order, drawn with a 2 px outline.
        val polygon = vehicleMapGD.getMap().addPolygon(
            PolygonOptions()
                .addAll(options.points.map { LatLng(it.lat, it.lng) })
                .fillColor(FILL_COLOR)
                .strokeColor(STROKE_COLOR)
                .strokeWidth(2f)
        )
        return VehiclePolygonGD(options, polygon)
    }

    /**
     * The polygon is nullable, so remove does nothing when no polygon was added.
     */
    private class VehiclePolygonGD(private val options: VehiclePolygonOptions, private val polygon: Polygon?) : IVehiclePolygon {
        override fun contains(latLng: VehicleLatLng?) = options.contains(latLng)

        override fun remove() {
            polygon?.remove()
        }
    }

    companion object {
        /**
         * ARGB strings: both colours share one RGB, with alpha 0x1A for the fill and 0x80 for the
         * outline.
         */
        private val FILL_COLOR = Color.parseColor("#1A00B578")
        private val STROKE_COLOR = Color.parseColor("#8000B578")
    }
}
