/*
 * Builds AMap marker options in an older visual style: two address bubbles and the route start and
 * end icons. Each bubble inflates a layout through bubbleContext, fills in and sizes the text from
 * shortAddr, hides the arrow and turns the view into a bitmap icon. The start and end icons are
 * loaded from drawable resources through the application context. The two bubble builders differ
 * only in z-index.
 */
package com.cytavel.mapcommon.ui.marker

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.invisible
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.marker.VehicleMarkerOption
import com.cytavel.vehiclemap.util.appContext

class MarkerFactoryGDOld(map: VehicleMapGD, mContext: Context) :
    MarkerFactoryGD(map, mContext) {

    /**
     * The context used to inflate the bubbles; it starts as the constructor context and can be
     * replaced before a bubble is built.
     */
    var bubbleContext : Context = mContext

    /**
     * The drawable must be a BitmapDrawable, or the cast throws; its bitmap is wrapped directly as
     * the marker icon.
     */
    private fun getBitmapDescriptor(context: Context, id: Int): BitmapDescriptor {
        val bitmapDrawable =
            context.resources.getDrawable(id)
        return BitmapDescriptorFactory.fromBitmap((bitmapDrawable as BitmapDrawable).bitmap)
    }

    override fun buildBubbleOption(
        shortAddr: String,
        longAddr: String,
        adName: String?,
        removeB: Boolean
    ): VehicleMarkerOption {
        val option = VehicleMarkerOption()

        val infoWindow = LayoutInflater.from(bubbleContext).inflate(R.layout.commen_view_marker_window_old, null)
        // A 15-character address becomes its first 12 characters, a newline, then the last 3, and
        // gets text size 10. An address of 12 characters or fewer stays on one line at size 12.
        val substring = if (shortAddr.length > 12) StringBuffer(shortAddr).insert(12, "\n").toString() else shortAddr
        val textSize = if (shortAddr.length > 12) 10f else 12f

        infoWindow.findViewById<TextView>(R.id.tvBubble).setTextSize(textSize)
        infoWindow.findViewById<TextView>(R.id.tvBubble).text = substring
        infoWindow.findViewById<ImageView>(R.id.ivArrow).invisible()
        option.icon = BitmapDescriptorFactory.fromView(infoWindow)
        // A z-index of 7 puts this bubble above the route icons (3 and 4) but below the alternate
        // bubble (8).
        option.zIndex = 7f
        option.anchorU = 0.5f
        // An anchorV above 1 places the anchor below the icon's bottom edge, so the bubble floats
        // above the point instead of touching it.
        option.anchorV = 1.8f
        return option
    }

    override fun buildBubbleOptionAlt(
        shortAddr: String,
        longAddr: String,
        adName: String?,
        removeB: Boolean
    ): VehicleMarkerOption {
        val option = VehicleMarkerOption()

        val infoWindow = LayoutInflater.from(bubbleContext).inflate(R.layout.commen_view_marker_window_old, null)
        val substring = if (shortAddr.length > 12) StringBuffer(shortAddr).insert(12, "\n").toString() else shortAddr
        val textSize = if (shortAddr.length > 12) 10f else 12f

        infoWindow.findViewById<TextView>(R.id.tvBubble).setTextSize(textSize)
        infoWindow.findViewById<TextView>(R.id.tvBubble).text = substring
        infoWindow.findViewById<ImageView>(R.id.ivArrow).invisible()
        option.icon = BitmapDescriptorFactory.fromView(infoWindow)
        // A z-index of 8 draws this bubble above the one from buildBubbleOption wherever the two
        // overlap.
        option.zIndex = 8f
        option.anchorU = 0.5f
        option.anchorV = 1.8f
        return option
    }

    override fun buildStartPointOption(): VehicleMarkerOption {
        val option = VehicleMarkerOption()
        option.icon = getBitmapDescriptor(appContext(), R.drawable.mbc_ic_route_start_text)
        // The start and end icons share the same anchor, 0.9 of the height from the top, so their
        // lower tip sits on the coordinate; the end icon draws over the start icon.
        option.zIndex = 3f
        option.anchorU = 0.5f
        option.anchorV = 0.9f
        return option
    }

    override fun buildEndPointOption(): VehicleMarkerOption {
        val option = VehicleMarkerOption()
        option.icon = getBitmapDescriptor(appContext(), R.drawable.mbc_ic_route_end)
        option.zIndex = 4f
        option.anchorU = 0.5f
        option.anchorV = 0.9f
        return option
    }
}
