package com.cytavel.mapcommon.base.order

import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker

/**
 * The bubble over the driver's car on a passenger's order map: it keeps the order's state and the
 * driver's remaining route and shows them through [render].
 */
abstract class VehiclePaxInfoWindowAdapter(val view: View) : AMap.InfoWindowAdapter {
    var status = STATUS_NONE
        private set
    /** When the driver arrived and how long (ms) the driver waits for the passenger. */
    var arrivalTimestamp = 0L
        private set
    var waitingTime = 0L
        private set
    /** Metres and seconds the driver still needs; below 0: not known. */
    var distance = -1f
        private set
    var duration = -1L
        private set
    /** The driver still finishes the previous (relay) order before coming. */
    var pickUpShowRelayHint = false

    fun refreshStatus(status: Int, arrivalTimestamp: Long = 0L, waitingTime: Long = 0L) {
        this.status = status
        this.arrivalTimestamp = arrivalTimestamp
        this.waitingTime = waitingTime
        render()
    }

    fun refreshRouteInfo(distance: Float, duration: Long) {
        this.distance = distance
        this.duration = duration
        render()
    }

    protected abstract fun render()

    override fun getInfoWindow(marker: Marker?): View = view

    override fun getInfoContents(marker: Marker?): View? = null

    companion object {
        const val STATUS_NONE = 0
        const val STATUS_PICKUP = 1
        const val STATUS_WAITING = 2
        const val STATUS_SENDING = 3
        /** The driver's position is lost (an instant order, instantType 7, and any other). */
        const val STATUS_POSITION_LOST_INSTANT = 819
        const val STATUS_POSITION_LOST = 2457
    }
}
