package com.cytavel.vehiclemap.component.map

import com.amap.api.maps.AMap
import com.amap.api.maps.model.CustomMapStyleOptions

/**
 * The map as older pages show it: the same behaviour as VehicleMapGD over AMap's own style,
 * without the custom POI style.
 */
class VehicleMapGDOld(map: AMap) : VehicleMapGD(map) {

    override fun createCustomMapStyle(): CustomMapStyleOptions =
        CustomMapStyleOptions().also { it.isEnable = false }
}
