/*
 * Supplies one inflated layout as the info window for every marker it is attached to, with
 * setEtaText writing the eta and end time into its text view.
 */
package com.cytavel.map.sctx.marker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.cytavel.majia.R

class HLCarInfoWindow(context: Context): AMap.InfoWindowAdapter{
    private val view: View = LayoutInflater.from(context).inflate(R.layout.hl_sctx_car_info_marker, null)
    protected val etaView: TextView = view.findViewById(R.id.tvEta)

    fun setEtaText(eta: Float, endTime: Long) {
        // Values are joined as they are, e.g. 3.5 and 1000 give "3.5 - 1000".
        etaView.text = "$eta - $endTime"
    }

    override fun getInfoWindow(marker: Marker?): View? {
        return view
    }

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }
}
