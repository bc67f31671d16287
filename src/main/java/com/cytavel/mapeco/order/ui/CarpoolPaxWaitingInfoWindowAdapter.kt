package com.cytavel.mapeco.order.ui

import android.view.View
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.mapcommon.base.order.VehiclePaxInfoWindowAdapter
import java.util.Locale
import kotlin.math.ceil

/**
 * The carpool passenger's bubble over the driver's car: what the driver is doing, and how far and
 * how long the driver still is from the passenger (picking up) or from the end (on the trip).
 */
class CarpoolPaxWaitingInfoWindowAdapter(view: View) : VehiclePaxInfoWindowAdapter(view) {
    private val title: TextView = view.findViewById(R.id.tv_carpool_pax_info_title)
    private val content: TextView = view.findViewById(R.id.tv_carpool_pax_info_content)

    override fun render() {
        val res = view.resources
        title.text = when (status) {
            STATUS_PICKUP -> res.getString(if (pickUpShowRelayHint) R.string.carpool_pax_info_relay else R.string.carpool_pax_info_pickup)
            STATUS_WAITING -> res.getString(R.string.carpool_pax_info_waiting)
            STATUS_SENDING -> res.getString(R.string.carpool_pax_info_sending)
            STATUS_POSITION_LOST, STATUS_POSITION_LOST_INSTANT -> res.getString(R.string.carpool_pax_info_lost)
            else -> ""
        }
        content.text = when {
            status == STATUS_WAITING && waitingTime > 0 ->
                res.getString(R.string.carpool_pax_info_wait_minutes, minutes(waitingTime / 1000))
            (status == STATUS_PICKUP || status == STATUS_SENDING) && distance >= 0 && duration >= 0 ->
                res.getString(R.string.carpool_pax_info_route, distanceText(distance), minutes(duration))
            else -> ""
        }
        content.visibility = if (content.text.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Whole minutes, rounded up, at least 1. */
    private fun minutes(seconds: Long) = maxOf(1, ceil(seconds / 60.0).toInt())

    private fun distanceText(meters: Float) =
        if (meters < 1000) "${meters.toInt()}米" else String.format(Locale.ENGLISH, "%.1f公里", meters / 1000)
}
