/*
 * Shows a hitch driver's order on a map: pairs of start and end markers, station bubbles and a
 * styled route line, all created through mapDelegate. Each marker setter turns a VehiclePoi into a
 * VehicleLatLng with fromPoi, removes the previous marker of its pair where it does so, and keeps
 * the new one in a field. setPreOrder and setAfterOrder take up to four pairs of POIs and, for
 * each pair, either pass it to its setter or remove that pair's markers. Route drawing is
 * suspending and is launched in lifecycleScope by updateDriver. The marker fields are the shared
 * state that later calls and clearRoutes remove from the map.
 */
package com.cytavel.maphitch

import androidx.lifecycle.lifecycleScope
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.ui.marker.VStationEndBubbleBuilder
import com.cytavel.mapcommon.ui.marker.VStationStartBubbleBuilder
import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.route.IVehicleOverlay
import kotlinx.coroutines.launch

class HitchDriverOrderRouteFragment : VehicleMapFragment(), IHitchDriverOrderRoute {

    //订单
    private var startMarker : IVehicleMarker? = null
    /**
     * Together with startMarker, this holds the pair drawn by setStartAndEndPoi and setPickupPoi,
     * so whichever of them ran last owns these fields.
     */
    private var endMarker : IVehicleMarker? = null
    /**
     * startBubble and endBubble are the station bubbles placed by setEndPoi.
     */
    private var startBubble : IVehicleMarker? = null
    private var endBubble : IVehicleMarker? = null
    /**
     * passengerStartMarker and passengerEndMarker are filled only by setDropoffPoi.
     */
    private var passengerStartMarker : IVehicleMarker? = null
    private var passengerEndMarker : IVehicleMarker? = null

    /**
     * This is the pair drawn by setDriverPoi and cleared by setPreOrder when either driver POI is
     * null.
     */
    private var routeStartMarker : IVehicleMarker? = null
    private var routeEndMarker : IVehicleMarker? = null
    /**
     * This pair is filled by setPassengerPoi, not by a method with "pool" in its name.
     */
    private var poolStartMarker : IVehicleMarker? = null
    private var poolEndMarker : IVehicleMarker? = null
    /**
     * This pair is filled by setWayPoi.
     */
    private var shuttleStartMarker : IVehicleMarker? = null
    private var shuttleEndMarker : IVehicleMarker? = null

    //路径
    private var routeStart: VehiclePoi? = null
    /**
     * routeStart and routeEnd keep the last POIs given to setDriverPoi, even when no marker could
     * be placed for them.
     */
    private var routeEnd: VehiclePoi? = null
    private var routeOverlay :  IVehicleOverlay? = null

    class DriverInfo(val start: VehiclePoi,
                     val end: VehiclePoi,
                     val status: Int)

    class PassengerInfo(val start: VehiclePoi,
                        val end: VehiclePoi)

    /**
     * 显示起点到终点的整个路线
     */
    private fun updateDriver(info: DriverInfo) {
        /**
         * Markers are placed synchronously, before the coroutine starts, so they appear even while
         * route planning is still suspended.
         */
        setStartAndEndPoi(info.start, info.end)
        /**
         * The lifecycleScope coroutine is cancelled when the fragment's lifecycle is destroyed,
         * which stops planning for a view that is gone.
         */
        lifecycleScope.launch {
            drawPathSegment(
                VehicleLatLng(info.start.lat, info.start.lon, info.start.poiId),
                VehicleLatLng(info.end.lat, info.end.lon, info.end.poiId)
            )
        }
    }

    override suspend fun drawOrderRoute(start: VehicleLatLng, end: VehicleLatLng, pick: VehicleLatLng, drop: VehicleLatLng, wayPoints : ArrayList<VehicleLatLng>) {
        // If drawWaypointRouteSimple returns null, the safe call skips styling and nothing further
        // happens.
        mapDelegate.route.drawWaypointRouteSimple(start, end, pick, drop, wayPoints)?.apply {
            this.applyOptions(RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN))
        }
    }

    override suspend fun drawPathSegment(start: VehicleLatLng, end: VehicleLatLng) {
        // The planned route is styled with the same STYLE_TEN options as drawOrderRoute, so both
        // kinds of route look alike.
        mapDelegate.route.planRoute(start, end, null).apply {
            this.applyOptions(RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN))
        }
    }


    override fun setOrderInfo(driverInfo: DriverInfo, passengerInfo: PassengerInfo) {
    }
    override fun setOrderInfoWithPassengers(driverInfo: DriverInfo, currentPax: PassengerInfo?, passengerInfo : List<PassengerInfo>?) {
    }

    fun showDriverMarkers(driverInfo: DriverInfo) {
        setStartAndEndPoi(driverInfo.start, driverInfo.end)
    }

    override fun zoomIntoRoute(padding: IVehicleMap.Padding?) {
    }

    override fun zoomIntoRoute(padding: IVehicleMap.Padding?, paths : MutableList<VehicleLatLng>?) {
        // A null list becomes an empty vararg, so zoomIntoArea is called with padding only.
        vehicleMap.zoomIntoArea(padding, *paths.orEmpty().toTypedArray())
    }

    override fun setStartAndEndPoi(start: VehiclePoi, end: VehiclePoi) {
        // If start cannot be converted, the method returns before touching either marker, so the
        // old pair stays. If only end fails, the start marker has already been replaced while the
        // old end marker is kept.
        val startLatLng = VehicleLatLng.fromPoi(start) ?: return
        startMarker?.remove()
        startMarker = mapDelegate.markerFactory.createMarker(2).also { it.position = startLatLng }

        val endLatLng = VehicleLatLng.fromPoi(end) ?: return
        endMarker?.remove()
        endMarker = mapDelegate.markerFactory.createMarker(3).also { it.position = endLatLng }
    }

    override fun setPreOrder(startPoi: VehiclePoi?,
                             endPoi: VehiclePoi?,
                             passengerStartPoi : VehiclePoi?,
                             passengerEndPoi : VehiclePoi?,
                             paxStartPoi : VehiclePoi?,
                             paxEndPoi : VehiclePoi?,
                             poolStartPoi : VehiclePoi?,
                             poolEndPoi : VehiclePoi?) {
        // Each pair is handled on its own: it is drawn only when both ends are non-null, otherwise
        // that pair's markers are removed. For example, a passenger start with a null passenger
        // end removes startMarker and endMarker.
        if (passengerStartPoi != null && passengerEndPoi != null) {
            setStartAndEndPoi(passengerStartPoi, passengerEndPoi)
        } else {
            startMarker?.remove()
            endMarker?.remove()
        }

        Logger.log("LOKI", "$startPoi")
        Logger.log("LOKI", "$endPoi")
        Logger.log("LOKI", "$passengerStartPoi")
        Logger.log("LOKI", "$passengerEndPoi")
        Logger.log("LOKI", "$paxStartPoi")
        Logger.log("LOKI", "$paxEndPoi")
        Logger.log("LOKI", "$poolStartPoi")
        Logger.log("LOKI", "$poolEndPoi")

        // The driver pair goes through setDriverPoi, which also records routeStart and routeEnd.
        if (startPoi != null && endPoi != null) {
            setDriverPoi(startPoi, endPoi)
        } else {
            routeStartMarker?.remove()
            routeEndMarker?.remove()
        }

        if (paxStartPoi != null && paxEndPoi != null) {
            setPassengerPoi(paxStartPoi, paxEndPoi)
        } else {
            poolStartMarker?.remove()
            poolEndMarker?.remove()
        }

        if (poolStartPoi != null && poolEndPoi != null) {
            setWayPoi(poolStartPoi, poolEndPoi)
        } else {
            shuttleStartMarker?.remove()
            shuttleEndMarker?.remove()
        }
    }

    override fun setPickupPoi(start: VehiclePoi, end: VehiclePoi) {
        val startLatLng = VehicleLatLng.fromPoi(start) ?: return
        // Unlike setStartAndEndPoi, the existing startMarker is not removed first; the field is
        // simply reassigned.
        startMarker = mapDelegate.markerFactory.createMarker(16).also { it.position = startLatLng }

        val endLatLng = VehicleLatLng.fromPoi(end) ?: return
        endMarker = mapDelegate.markerFactory.createMarker(17).also { it.position = endLatLng }
    }

    override fun setAfterOrder(startPoi: VehiclePoi?,
                               endPoi: VehiclePoi?,
                               passengerStartPoi : VehiclePoi?,
                               passengerEndPoi : VehiclePoi?,
                               paxStartPoi : VehiclePoi?,
                               paxEndPoi : VehiclePoi?,
                               poolStartPoi : VehiclePoi?,
                               poolEndPoi : VehiclePoi?) {
        // Same per-pair handling as setPreOrder, but the driver pair is not taken here, so the
        // route markers are left as they are.
        if (passengerStartPoi != null && passengerEndPoi != null) {
            setStartAndEndPoi(passengerStartPoi, passengerEndPoi)
        } else {
            startMarker?.remove()
            endMarker?.remove()
        }

        if (paxStartPoi != null && paxEndPoi != null) {
            setPassengerPoi(paxStartPoi, paxEndPoi)
        } else {
            poolStartMarker?.remove()
            poolEndMarker?.remove()
        }

        if (poolStartPoi != null && poolEndPoi != null) {
            setWayPoi(poolStartPoi, poolEndPoi)
        } else {
            shuttleStartMarker?.remove()
            shuttleEndMarker?.remove()
        }
    }

    override fun setDropoffPoi(start: VehiclePoi, end: VehiclePoi) {
        val startLatLng = VehicleLatLng.fromPoi(start) ?: return
        // Here the POI itself is also passed to createMarker, along with the type code.
        passengerStartMarker = mapDelegate.markerFactory.createMarker(18, start).also { it.position = startLatLng }

        val endLatLng = VehicleLatLng.fromPoi(end) ?: return
        passengerEndMarker = mapDelegate.markerFactory.createMarker(19, end).also { it.position = endLatLng }
    }

    override fun setDriverPoi(start: VehiclePoi, end: VehiclePoi) {
        // These are stored before conversion, so they change even when fromPoi fails and the
        // method returns.
        routeStart = start
        routeEnd = end
        val startLatLng = VehicleLatLng.fromPoi(start) ?: return
        routeStartMarker?.remove()
        routeStartMarker = mapDelegate.markerFactory.createMarker(22).also { it.position = startLatLng }

        val endLatLng = VehicleLatLng.fromPoi(end) ?: return
        routeEndMarker?.remove()
        routeEndMarker = mapDelegate.markerFactory.createMarker(23).also { it.position = endLatLng }
    }

    override fun setPassengerPoi(start: VehiclePoi, end: VehiclePoi) {
        val startLatLng = VehicleLatLng.fromPoi(start) ?: return
        poolStartMarker?.remove()
        poolStartMarker = mapDelegate.markerFactory.createMarker(30).also { it.position = startLatLng }

        val endLatLng = VehicleLatLng.fromPoi(end) ?: return
        poolEndMarker?.remove()
        poolEndMarker = mapDelegate.markerFactory.createMarker(31).also { it.position = endLatLng }
    }

    override fun setWayPoi(start: VehiclePoi, end: VehiclePoi) {
        val startLatLng = VehicleLatLng.fromPoi(start) ?: return
        shuttleStartMarker?.remove()
        shuttleStartMarker = mapDelegate.markerFactory.createMarker(32).also { it.position = startLatLng }

        val endLatLng = VehicleLatLng.fromPoi(end) ?: return
        shuttleEndMarker?.remove()
        shuttleEndMarker = mapDelegate.markerFactory.createMarker(33).also { it.position = endLatLng }
    }

    override fun setEndPoi(start: VehiclePoi, end: VehiclePoi) {
        // The cross-city flag compares the two city codes and is applied to both bubbles. Equal
        // codes give false for both; any difference gives true for both.
        val cityChanged = start.cityCode != end.cityCode
        val startLatLng = VehicleLatLng.fromPoi(start) ?: return
        // Both builders render against the map cast to VehicleMapGD, and the bubble is then
        // positioned at the converted coordinate.
        startBubble = VStationStartBubbleBuilder().apply {
            setPoi(start)
            setCrossCity(cityChanged)
        }.build(mapDelegate.vehicleMap as VehicleMapGD).also { it.position = startLatLng }

        val endLatLng = VehicleLatLng.fromPoi(end) ?: return
        endBubble = VStationEndBubbleBuilder().apply {
            setPoi(end)
            setCrossCity(cityChanged)
        }.build(mapDelegate.vehicleMap as VehicleMapGD).also { it.position = endLatLng }
    }

    override fun onBindMap() {
    }

    /**
     * Only the start and end markers, the two bubbles and the passenger markers are removed here.
     * The route, pool and shuttle pairs and the route overlay are not touched.
     */
    override fun clearRoutes() {
        startMarker?.remove()
        startBubble?.remove()
        passengerStartMarker?.remove()

        endMarker?.remove()
        endBubble?.remove()
        passengerEndMarker?.remove()
    }
}
