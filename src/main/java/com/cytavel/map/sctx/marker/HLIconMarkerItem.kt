/*
 * Draws a single icon marker, a way-point image by default, whose anchor, z-index, alpha and
 * rotation the caller can set. draw adds the marker through the map on first use, then syncs
 * title, tag and position from the item, and removes the marker when no coordinate exists.
 * isVisible carries the requested info-window state across that recreation.
 */
package com.cytavel.map.sctx.marker

import android.content.Context
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.cytavel.majia.R
import com.cytavel.map.sctx.utils.HLSCTXUtils
import com.cytavel.mapbundle.cover.data.PositionData
import com.cytavel.mapbundle.cover.marker.MarkerItem

/**
 * 封装了一个marker item，如需更改请修改 <code>buildOptions()</code> 的实现
 */
class HLIconMarkerItem(
        var context: Context,
        var iconImage: BitmapDescriptor? = null,
        var index:Float = 5F
) : MarkerItem() {

    /**
     * The anchor fractions are read only in buildOptions, so changing them affects markers created
     * afterwards, not one already on the map.
     */
    var anchorX = 0.5f
    var anchorY = 0.5f

    var isVisible = false

    fun setPosition(pos: LatLng) {
        marker?.let {
            it.position = pos
        }
    }

    fun setRotation(rotation: Float) {
        marker?.let {
            it.rotateAngle = rotation
        }
    }

    fun setAlpha(alpha: Float) {
        marker?.let {
            it.alpha = alpha
        }
    }

    override fun buildOptions(): MarkerOptions {
        val options = MarkerOptions()
        options.icon(iconImage ?: HLSCTXUtils.fromDrawableResource(context, R.drawable.hl_sctx_icon_start_way_point))
        options.anchor(anchorX, anchorY)
        options.zIndex(index)
        options.setFlat(false)
        return options
    }

    /**
     * The flag is set even without a marker, so the next draw applies it.
     */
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
        marker?.let {
            it.hideInfoWindow()
            it.remove()
            marker = null
            return true
        }
        return false
    }

    fun isRemoved(): Boolean {
        // Returns false when no marker exists, including after remove() has cleared it.
        return marker?.isRemoved ?: false
    }

    fun getFirstPositionData(): PositionData {
        return if (positions.isNotEmpty()) {
            positions.first()
        } else {
            PositionData(0.0, 0.0)
        }
    }

}
