/*
 * Builds a station address bubble marker from the builder's poi and display flags. build creates a
 * marker from createBubbleOption and, when poi is present, attaches it to the marker as a
 * serializable extra. createBubbleOption picks an optional prefix for the label, inflates the
 * bubble layout with the application context and renders it into the bitmap icon.
 */
package com.cytavel.mapcommon.ui.marker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.marker.VehicleMarkerGD
import com.cytavel.vehiclemap.component.marker.VehicleMarkerOption
import com.cytavel.vehiclemap.util.appContext
import java.io.Serializable

open class VehicleStationBubbleBuilder : IVehicleMarker.AbsVehicleMarkerBuilder() {

    override fun build(map: VehicleMapGD): IVehicleMarker {
        return VehicleMarkerGD(map)
            .create(createBubbleOption())
            .also {
                poi?.let { poi ->
                    Bundle().apply {
                        // The cast throws if poi is not Serializable; readers must fetch the extra
                        // with the key "arg1".
                        putSerializable("arg1", poi as Serializable)
                    }.let { bundle ->
                        it.setExtra(bundle)
                    }
                }

            }
    }

    fun createBubbleOption(): VehicleMarkerOption {
        val option = VehicleMarkerOption()

        val shortAddr = poi?.shortAddr ?: ""
        var cityName = poi?.cityName ?: ""
        val adName = poi?.adName ?: ""

        // With isShowDistrict on, an adName such as "X县" replaces cityName, while "X区" or an empty
        // adName keeps cityName. With the flag off, no prefix is shown.
        if (isShowDistrict) {
            // 行政区名不以“区”结尾时用它替代城市名
            if (adName.isNotEmpty() && !adName.endsWith("区")) {
                cityName = adName
            }
        } else {
            // 不显示区
            cityName = ""
        }

        val infoWindow = LayoutInflater.from(appContext()).inflate(R.layout.common_view_marker_window, null)

        // A missing poi leaves every field empty, so the bubble shows an empty label.
        val rawText = if (cityName.isEmpty()) shortAddr else "$cityName・$shortAddr"
        // For example, cityName "AB" with a 12-character shortAddr gives 15 characters, so a
        // newline goes in after the 12th character.
        val substring = if (rawText.length > 12) StringBuffer(rawText).insert(12, "\n").toString() else rawText
        val textSize = if (shortAddr.length > 12) 10f else 12f

        infoWindow.findViewById<TextView>(R.id.tvBubble).setTextSize(textSize)
        infoWindow.findViewById<TextView>(R.id.tvBubble).text = substring
        infoWindow.findViewById<TextView>(R.id.tvCity).gone()
        // The arrow is shown or hidden by isArrowVisible, but it stays in the layout either way,
        // so the bubble keeps the same size.
        infoWindow.findViewById<ImageView>(R.id.ivArrow).visibility = if (isArrowVisible.not()) View.INVISIBLE else View.VISIBLE
        option.icon = BitmapDescriptorFactory.fromView(infoWindow)
        // The z-index is taken from markerScale only when that value is not null; otherwise the
        // option keeps its default.
        markerScale?.let { option.zIndex = it }
        option.anchorU = 0.5f
        option.anchorV = 1.6f
        return option
    }
}
