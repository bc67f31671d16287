/*
 * Zooms to level 17 first. ZoomCameraCallback is passed to that animation, so once the zoom
 * finishes the camera recentres on the adjusted start point.
 */
package com.cytavel.mapcommon.base.order

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng

/**
 * 展示单个标点
 */
class ZoomInnerTask(
    private val aMap: AMap,
    private val fragment: VehiclePaxOrderDetailsMapFragment,
    private val startLatLng: LatLng
) {
    suspend fun run(){
        aMap.animateCamera(
            CameraUpdateFactory.zoomTo(17f),
            ZoomCameraCallback(
                aMap,
                fragment,
                startLatLng
            )
        )
    }
}
