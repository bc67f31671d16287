package com.cytavel.vehicle.middle.amap.navi.view

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.navi.AMapNaviView
import com.cytavel.majia.R

/** The driver's car on the navigation map: one marker, moved and turned to each new fix. */
class EcoDriverCarOverlay(private val context: Context, private val naviView: AMapNaviView) {
    private var carMarker: Marker? = null

    fun draw(map: AMap, latLng: LatLng, bearing: Float) {
        val marker = carMarker ?: map.addMarker(
            MarkerOptions().anchor(0.5f, 0.5f).zIndex(10f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.hl_vehicle_map_car))
        ).also { carMarker = it } ?: return
        marker.position = latLng
        // AMap turns markers counter-clockwise; the fix's bearing runs clockwise from north.
        marker.rotateAngle = 360f - bearing
    }
}
