/*
 * When a camera animation finishes, starts a second animation to zoom 17, centred on the
 * fragment's adjusted version of the start point. A cancelled animation does nothing, so this
 * recentring happens only on finish.
 */
package com.cytavel.mapcommon.base.order

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng

/**
 * 展示单个标点
 */
class ZoomCameraCallback(
    private val aMap: AMap,
    private val fragment: VehiclePaxOrderDetailsMapFragment,
    private val startLatLng: LatLng
) : AMap.CancelableCallback {
    override fun onCancel() {
    }

    override fun onFinish() {
        aMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                VehiclePaxOrderDetailsMapFragment.getAdjustedCenter(
                    fragment,
                    startLatLng
                ), 17f
            )
        )
    }
}
