/*
 * Declares the order-route map contract: drawing from start, end, pickup, drop-off and waypoint
 * coordinates, fitting the camera, and setting POI pairs and order info. The order info types are
 * nested in HitchOrderRouteFragment.
 */
package com.cytavel.maphitch

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.poi.VehiclePoi

interface IHitchOrderRoute {

    /**
     * Suspends, and the waypoints must be passed as an ArrayList.
     */
    suspend fun drawOrderRoute(
        start: VehicleLatLng,
        end: VehicleLatLng,
        pick: VehicleLatLng,
        drop: VehicleLatLng,
        wayPoints: ArrayList<VehicleLatLng>
    )


    fun zoomIntoRoute(padding: IVehicleMap.Padding? = null)

    /**
     * wayPoints has no default, so calls without it go to the padding-only overload.
     */
    fun zoomIntoRoute(
        padding: IVehicleMap.Padding? = null,
        wayPoints: MutableList<VehicleLatLng>?
    )

    fun setStartAndEndPoi(
        start: VehiclePoi,
        end: VehiclePoi,
    )

    /**
     * 设置订单信息（司机和乘客）
     */
    fun setOrderInfo(
        driver: HitchOrderRouteFragment.DriverInfo,
        passenger: HitchOrderRouteFragment.PassengerInfo,
    )

    fun setPickupPoi(start: VehiclePoi, end: VehiclePoi)

    fun setDropoffPoi(start: VehiclePoi, end: VehiclePoi)

    fun setDriverPoi(start: VehiclePoi, end: VehiclePoi)

    fun setPassengerPoi(start: VehiclePoi, end: VehiclePoi)

    fun clearRoutes()
}
