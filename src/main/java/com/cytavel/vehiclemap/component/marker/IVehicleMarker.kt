package com.cytavel.vehiclemap.component.marker

import com.amap.api.maps.model.LatLng
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.VehiclePoi

/**
 * 地图上的一个覆盖点
 */
interface IVehicleMarker {

    val id: String

    var position: VehicleLatLng?

    var isVisible: Boolean

    /** Icon size in pixels (0 without an icon). */
    val width: Int

    val height: Int

    fun remove()

    /** Places the marker at the point and returns it, for chained creation. */
    fun setPosition(latLng: LatLng): IVehicleMarker

    /** Builds a marker from the poi and options set on the builder. */
    abstract class AbsVehicleMarkerBuilder {
        private var builderPoi: VehiclePoi? = null
        private var crossCity = false
        private var scale: Float? = null

        val poi: VehiclePoi?
            get() = builderPoi

        /** Across cities the bubble names the district as well. */
        val isShowDistrict: Boolean
            get() = crossCity

        val isArrowVisible: Boolean
            get() = true

        /** The bubble's z-order; null keeps the marker default. */
        val markerScale: Float?
            get() = scale

        fun setPoi(poi: VehiclePoi?) {
            builderPoi = poi
        }

        fun setCrossCity(crossCity: Boolean) {
            this.crossCity = crossCity
        }

        fun setMarkerScale(scale: Float?) {
            this.scale = scale
        }

        abstract fun build(map: VehicleMapGD): IVehicleMarker
    }
}
