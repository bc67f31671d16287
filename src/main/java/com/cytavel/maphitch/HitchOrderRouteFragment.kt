/*
 * Shows an order's trip on the map: a waypoint route drawn through the map delegate, plus pins,
 * station markers and bubbles for the pickup, drop-off, driver and passenger endpoints. Each
 * setter converts two POIs to coordinates, places markers and keeps them in fields, and
 * clearRoutes removes all eight marker fields. setStartAndEndPoi, setDropoffPoi and
 * setPassengerPoi all overwrite startPoi and endPoi, so whichever of them ran last decides the
 * area the first zoomIntoRoute fits. That zoom takes its padding from the bubbles made by
 * setPassengerPoi. The second zoomIntoRoute fits a given list of points instead.
 */
package com.cytavel.maphitch

import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.ui.marker.VStationEndBubbleBuilder
import com.cytavel.mapcommon.ui.marker.VStationStartBubbleBuilder
import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi

class HitchOrderRouteFragment : VehicleMapFragment(), IHitchOrderRoute
{
    // Holds a driver's start and end coordinates as taken by setOrderInfo.
    class DriverInfo(val start: VehicleLatLng, val end: VehicleLatLng)

    // Holds a passenger's start and end coordinates as taken by setOrderInfo.
    class PassengerInfo(val start: VehicleLatLng, val end: VehicleLatLng)

    private var startPoi: VehiclePoi? = null
    private var endPoi: VehiclePoi? = null

    // Driver endpoints written only by setDriverPoi; they are kept apart from startPoi and endPoi,
    // so zoomIntoRoute does not follow them.
    private var secondStartPoi: VehiclePoi? = null
    private var secondEndPoi: VehiclePoi? = null

    // Shared by setStartAndEndPoi and setPickupPoi; whichever runs later replaces these
    // references.
    private var startMarker: IVehicleMarker? = null
    private var endMarker: IVehicleMarker? = null

    private var startBubbleMarker: IVehicleMarker? = null
    private var endBubbleMarker: IVehicleMarker? = null

    private var startStationMarker: IVehicleMarker? = null
    private var endStationMarker: IVehicleMarker? = null

    private var secondStartMarker: IVehicleMarker? = null
    private var secondEndMarker: IVehicleMarker? = null

    override fun onBindMap()
    {
    }

    override fun setOrderInfo(driverInfo: DriverInfo, passengerInfo: PassengerInfo)
    {
    }

    // If coordinates is empty, only the two via points are passed as the path. The style is
    // applied only when the delegate returns a route.
    override suspend fun drawOrderRoute(
        start: VehicleLatLng,
        end: VehicleLatLng,
        viaStart: VehicleLatLng,
        viaEnd: VehicleLatLng,
        coordinates: ArrayList<VehicleLatLng>
    )
    {
        this.mapDelegate.route.drawWaypointRouteSimple(
            start, end, viaStart, viaEnd,
            coordinates.ifEmpty { arrayListOf(viaStart, viaEnd) }
        )?.applyOptions(RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN))
    }

    // Example: start longitude 120 and end longitude 121, so start is the western point. With a
    // start bubble 180 wide and 60 high, an end bubble 140 wide and null padding, the result is
    // left 90, right 70, top 60, bottom 0. With no bubbles, the sizes count as 0.
    override fun zoomIntoRoute(padding: IVehicleMap.Padding?)
    {
        val startLatLng = VehicleLatLng.fromPoi(startPoi) ?: return
        val endLatlng = VehicleLatLng.fromPoi(endPoi) ?: return

        val bottom = startBubbleMarker?.height ?: 0
        val (left, right) =
            if (startLatLng.lng > endLatlng.lng)
            {
                val l = (endBubbleMarker?.width ?: 0) / 2
                val r = (startBubbleMarker?.width ?: 0) / 2 + 0
                l to r
            }
            else
            {
                val l = (startBubbleMarker?.width ?: 0) / 2
                val r = (endBubbleMarker?.width ?: 0) / 2 + 0
                l to r
            }

        val newPadding = IVehicleMap.Padding(
            left = left + (padding?.left ?: 0),
            top = bottom + (padding?.top ?: 0),
            right = right + (padding?.right ?: 0),
            bottom = 0 + (padding?.bottom ?: 0)
        )
        vehicleMap.zoomIntoArea(newPadding, startLatLng, endLatlng)
    }

    // Null paths become an empty array for the vararg call, and the caller's padding is passed
    // through unchanged, even when null.
    override fun zoomIntoRoute(padding: IVehicleMap.Padding?, paths: MutableList<VehicleLatLng>?)
    {
        vehicleMap.zoomIntoArea(padding, *paths.orEmpty().toTypedArray())
    }

    // Removes every marker field but keeps the stored POIs and the drawn route.
    override fun clearRoutes()
    {
        this.startMarker?.remove()
        this.startBubbleMarker?.remove()
        this.startStationMarker?.remove()

        this.endMarker?.remove()
        this.endBubbleMarker?.remove()
        this.endStationMarker?.remove()

        this.secondStartMarker?.remove()
        this.secondEndMarker?.remove()
    }

    // Places pins only, with no bubbles, so zoomIntoRoute pads by bubble size only if
    // setPassengerPoi also ran.
    override fun setStartAndEndPoi(start: VehiclePoi, end: VehiclePoi)
    {
        this.startPoi = start
        this.endPoi = end

        // CASE1: create start marker
        val sLatLng = VehicleLatLng.toLatLng(start) ?: return
        this.startMarker = this.mapDelegate.markerFactory
            .createMarker(2)
            .setPosition(sLatLng)

        // CASE2: create end marker
        val eLatLng = VehicleLatLng.toLatLng(end) ?: return
        this.endMarker = this.mapDelegate.markerFactory
            .createMarker(3)
            .setPosition(eLatLng)
    }

    // Does not store the POIs, so zooming keeps whatever endpoints an earlier setter stored.
    override fun setPickupPoi(start: VehiclePoi, end: VehiclePoi)
    {
        // CASE1: create start marker
        val sLatLng = VehicleLatLng.toLatLng(start) ?: return
        this.startMarker = this.mapDelegate.markerFactory
            .createMarker(22)
            .setPosition(sLatLng)

        // CASE2: create end marker
        val eLatLng = VehicleLatLng.toLatLng(end) ?: return
        this.endMarker = this.mapDelegate.markerFactory
            .createMarker(23)
            .setPosition(eLatLng)
    }

    // Unlike the other setters, the POI itself is passed to the marker factory along with the type
    // number.
    override fun setDropoffPoi(start: VehiclePoi, end: VehiclePoi)
    {
        this.startPoi = start
        this.endPoi = end

        // CASE1: create start station marker
        val sLatLng = VehicleLatLng.toLatLng(start) ?: return
        this.startStationMarker = this.mapDelegate.markerFactory
            .createMarker(18, start)
            .setPosition(sLatLng)

        // CASE2: create end station marker
        val eLatLng = VehicleLatLng.toLatLng(end) ?: return
        this.endStationMarker = this.mapDelegate.markerFactory
            .createMarker(19, end)
            .setPosition(eLatLng)
    }

    // Uses its own marker fields, so the driver's pins can stay next to the pickup pins.
    override fun setDriverPoi(start: VehiclePoi, end: VehiclePoi)
    {
        this.secondStartPoi = start
        this.secondEndPoi = end

        // CASE1: create start marker
        val sLatLng = VehicleLatLng.toLatLng(start) ?: return
        this.secondStartMarker = this.mapDelegate.markerFactory
            .createMarker(22)
            .setPosition(sLatLng)

        // CASE2: create end marker
        val eLatLng = VehicleLatLng.toLatLng(end) ?: return
        this.secondEndMarker = this.mapDelegate.markerFactory
            .createMarker(23)
            .setPosition(eLatLng)
    }

    // The bubbles made here supply the widths and height that zoomIntoRoute turns into padding.
    override fun setPassengerPoi(start: VehiclePoi, end: VehiclePoi)
    {
        this.startPoi = start
        this.endPoi = end
        // Both bubbles are flagged cross-city when the two city codes differ.
        val isCrossCity = start.cityCode != end.cityCode

        // CASE1: create start bubble
        val sLatLng = VehicleLatLng.toLatLng(start) ?: return
        this.startBubbleMarker = VStationStartBubbleBuilder()
            .apply {
                setPoi(start)
                setCrossCity(isCrossCity)
            }
            .build(this.mapDelegate.vehicleMap as VehicleMapGD)
            .setPosition(sLatLng)

        // CASE2: create end bubble
        val eLatLng = VehicleLatLng.toLatLng(end) ?: return
        this.endBubbleMarker = VStationEndBubbleBuilder()
            .apply {
                setPoi(end)
                setCrossCity(isCrossCity)
            }
            .build(this.mapDelegate.vehicleMap as VehicleMapGD)
            .setPosition(eLatLng)
    }
}
