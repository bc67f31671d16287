/*
 * Turns an address name into a text-only AMap marker: createOptions renders a bold, white-outlined
 * label view into a bitmap icon, and draw moves the marker to the item's current coordinate or
 * removes it when there is none. setMap tags the item with TAG_NAME, and remove hides the info
 * window before detaching the marker.
 */
package com.cytavel.map.sctx.marker

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MarkerOptions
import com.blankj.utilcode.util.ColorUtils
import com.cytavel.majia.R
import com.cytavel.map.sctx.widget.HLSCTXTextView

class HLAddressMarker(var context: Context, var name: String, var index:Float = 5F) : HLMarkerItem() {

    companion object {
        //icon 来源标识 | 地图 + 接口
        const val HELLO_SOURCE = "HELLO"
        const val AMAP_SOURCE = "GD"
        //地址名称类型
        const val TAG_NAME = "tag_marker_addr_name"
    }

    //空格占width的多少
    var anchorX = -0.08f
    var anchorY = 0.3f
    /**
     * Horizontal padding in pixels added to both sides of the label; vertical padding stays zero.
     */
    var padding = 0

    override fun setMap(map: AMap?) {
        super.setMap(map)
        type = TAG_NAME
    }

    fun setAlpha(alpha:Float) {
        marker?.let {
            it.alpha = alpha
        }
    }

    override fun createOptions(): MarkerOptions {
        val options = MarkerOptions()
        val txtTextView = HLSCTXTextView(context)
        txtTextView.text = name
        // Names wrap at about eight ems and stop after three lines with a trailing ellipsis.
        txtTextView.setMaxEms(8)
        txtTextView.maxLines = 3
        txtTextView.ellipsize = TextUtils.TruncateAt.END
        txtTextView.setPadding(padding, 0, padding, 0)
        txtTextView.setTextColor(ColorUtils.getColor(R.color.hl_sctx_242729))
        txtTextView.strokeWidth = 4f
        txtTextView.typeface = Typeface.DEFAULT_BOLD
        txtTextView.strokeColor = Color.WHITE
        txtTextView.textSize = 12f
        // The view is captured as a bitmap here, so later changes to name or styling only show
        // once new options are built.
        options.icon(BitmapDescriptorFactory.fromView(txtTextView))
        options.zIndex(index)
        options.anchor(anchorX,anchorY)
        options.infoWindowEnable(false)
        options.isFlat = false
        return options
    }

    override fun draw() {
        super.draw()
        val lng = getLatLng()
        // With no coordinate the marker is taken off the map instead of being left at a stale
        // position.
        if(getLatLng() == null) {
            remove()
            return
        }
        marker.title = this.info
        marker.`object` = this.tag
        marker.position = lng
    }

    override fun remove(): Boolean {
        try {
            if(marker != null) {
                marker?.let {
                    it.hideInfoWindow()
                    it.remove()
                    marker = null
                }
                return true
            }
            return false
        } catch (e:Exception) {
            e.printStackTrace()
            return false
        }
    }

}
