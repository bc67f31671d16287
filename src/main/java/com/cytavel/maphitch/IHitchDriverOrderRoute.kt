/*
 * Declares the driver-side map contract for a hitch order. It covers drawing an order route from
 * start, end, pickup, drop-off and waypoint coordinates, drawing a live path from driver to
 * passenger, and fitting the camera. The driver and passenger info types are nested in
 * HitchDriverOrderRouteFragment. Most POI setters take a start and end pair, while setPreOrder and
 * setAfterOrder take up to eight optional POIs.
 */
package com.cytavel.maphitch

import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.poi.VehiclePoi

interface IHitchDriverOrderRoute {

    /**
     * 司机端专用方法：根据实时位置绘制从司机到乘客的路径
     * @param driverLocation 司机实时位置
     * @param passengerLocation 乘客位置
     */
    suspend fun drawPathSegment(driverLocation: VehicleLatLng, passengerLocation: VehicleLatLng)

    /**
     * 司机端专用方法：设置司机和乘客信息
     * @param driver 司机信息
     * @param passenger 乘客信息
     */
    fun setOrderInfo(driver: HitchDriverOrderRouteFragment.DriverInfo, passenger: HitchDriverOrderRouteFragment.PassengerInfo)

    /**
     * 设置多个乘客信息
     */
    fun setOrderInfoWithPassengers(
        driver: HitchDriverOrderRouteFragment.DriverInfo,
        passenger: HitchDriverOrderRouteFragment.PassengerInfo?,
        passengers: List<HitchDriverOrderRouteFragment.PassengerInfo>?
    )

    /**
     * Being suspend, this must be called from a coroutine. The waypoints must be passed as an
     * ArrayList.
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
     * wayPoints has no default, so a call without it always resolves to the padding-only overload.
     * Passing null explicitly is allowed.
     */
    fun zoomIntoRoute(
        padding: IVehicleMap.Padding? = null,
        wayPoints: MutableList<VehicleLatLng>?
    )

    fun setStartAndEndPoi(start: VehiclePoi, end: VehiclePoi)

    /**
     * All eight POIs default to null, so callers can name only the ones they have. For example,
     * setPreOrder(start = a, end = b) leaves the other six null.
     */
    fun setPreOrder(
        start: VehiclePoi? = null,
        end: VehiclePoi? = null,
        pickup: VehiclePoi? = null,
        delivery: VehiclePoi? = null,
        driver: VehiclePoi? = null,
        passenger: VehiclePoi? = null,
        sortGunDriver: VehiclePoi? = null,
        sortGunPassenger: VehiclePoi? = null,
    )

    /**
     * Takes the same eight optional POIs as setPreOrder.
     */
    fun setAfterOrder(
        start: VehiclePoi? = null,
        end: VehiclePoi? = null,
        pickup: VehiclePoi? = null,
        delivery: VehiclePoi? = null,
        driver: VehiclePoi? = null,
        passenger: VehiclePoi? = null,
        sortGunDriver: VehiclePoi? = null,
        sortGunPassenger: VehiclePoi? = null,
    )

    /**
     * Each of these setters takes a start and end POI pair.
     */
    fun setDriverPoi(start: VehiclePoi, end: VehiclePoi)
    fun setPassengerPoi(start: VehiclePoi, end: VehiclePoi)
    fun setPickupPoi(start: VehiclePoi, end: VehiclePoi)

    fun setDropoffPoi(start: VehiclePoi, end: VehiclePoi)
    fun setWayPoi(start: VehiclePoi, end: VehiclePoi)
    fun setEndPoi(start: VehiclePoi, end: VehiclePoi)

    fun clearRoutes()


}
