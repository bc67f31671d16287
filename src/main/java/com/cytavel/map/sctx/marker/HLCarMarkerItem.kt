/*
 * Wraps the driver's car as a map marker that is created lazily on the first draw once a map is
 * set, then moved, rotated or animated in place. isVisible remembers whether the info window
 * should show, so draw reapplies that choice each time, even when the marker was just created.
 * getFirstPositionData falls back to (0.0, 0.0) when there are no positions.
 */
package com.cytavel.map.sctx.marker

import android.content.Context
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.animation.Animation
import com.cytavel.majia.R
import com.cytavel.map.sctx.utils.HLSCTXUtils
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.mapbundle.cover.marker.MarkerItem

class HLCarMarkerItem(
    var context: Context,
    var carImage: BitmapDescriptor? = null
) : MarkerItem() {

    var isVisible = false

    /**
     * These setters act only on an existing marker and are silently dropped before the first draw.
     */
    fun setRotation(rotation: Float) { marker?.rotateAngle = rotation }

    fun setPosition(latLng: LatLng) { marker?.position = latLng }

    //动画
    fun playAnimation(anim: Animation) {
        marker?.let {
            it.setAnimation(anim)
            it.startAnimation()
        }
    }

    override fun buildOptions(): MarkerOptions {
        val options = MarkerOptions()
        // 创建司机车辆标注图片
        options.icon(carImage ?: HLSCTXUtils.fromDrawableResource(context, R.drawable.hl_sctx_icon_car))
        // A centered anchor keeps the car icon pivoting on its own middle when rotated, and zIndex
        // -1 keeps it beneath markers drawn at the default index 5.
        options.anchor(0.5f, 0.5f)
        options.zIndex(-1F)
        options.isFlat = false
        return options
    }

    fun getFirstPositionData(): PositionData {
        return positions?.let {
            if (it.isNotEmpty()) {
                it.first()
            } else {
                PositionData(0.0, 0.0)
            }
        } ?: kotlin.run { PositionData(0.0, 0.0) }
    }

    override fun showInfo() {
        isVisible = true
        marker?.let {
            super.showInfo()
        }
    }

    override fun hideInfo() {
        isVisible = false
        marker?.let {
            super.hideInfo()
        }
    }

    override fun draw() {
        if(marker == null) {
            map?.let {
                val options = buildOptions()
                marker = it.addMarker(options)
            }
        }
        val lng = getLatLng()
        if(getLatLng() == null) {
            remove()
            return
        }
        marker.title = this.title
        marker.`object` = this.tag
        marker.position = lng
        if (isVisible) showInfo() else hideInfo()
    }

    override fun remove(): Boolean {
        // Inside run the receiver is the Marker, so this remove() detaches the map marker rather
        // than calling the item's own remove.
        marker?.run {
            remove()
            marker = null
            return true
        }
        return false
    }
}
