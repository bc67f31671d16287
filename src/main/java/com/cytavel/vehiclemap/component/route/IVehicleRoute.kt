/*
 * Declares route planning and drawing on the map. queryDriveRoute only returns a planning result,
 * while the draw and plan methods render a route and return an IVehicleOverlay that the caller
 * keeps and acts on. Most methods suspend, so they must run from a coroutine; enableTMC,
 * drawRouteOverlay and drawPolylineRoute do not. Variants differ in their input (two endpoints,
 * endpoints plus waypoints with an origialPoint and hitchPoint, a ready DrivePath, a point list or
 * an order id) and in whether they take a completion callback. Callers must handle a null overlay
 * from every draw method except drawDriveRoute with a DrivePath, drawRouteOverlay and planRoute,
 * whose return types are non-null.
 */
package com.cytavel.vehiclemap.component.route

import com.amap.api.services.route.DrivePath
import com.cytavel.map.model.route.HLDriveRouteResult
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

/**
 * 路径规划接口：开启关闭路况、请求、绘制路径能力
 */
interface IVehicleRoute {

    /**
     * 是否显示实时路况
     */
    fun enableTMC(enable: Boolean = true)

    /**
     * 查询驾车路径规划结果
     */
    suspend fun queryDriveRoute(origin: VehicleLatLng, destination: VehicleLatLng, previousWayPoints: ArrayList<VehicleLatLng>? = null): HLDriveRouteResult?

    /**
     * 根据规划结果在地图上进行绘制，返回可操作的IVehicleOverlay
     * @param origin 起点坐标
     * @param destination 终点坐标
     */
    suspend fun drawWaypointRouteOptions(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        origialPoint: VehicleLatLng,
        hitchPoint: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?,
        mPassWayPoint: Int,
        isComplete: Boolean
    ): IVehicleOverlay?

    /**
     * 规划途经点路线到地图上
     */
    suspend fun drawWaypointRouteSimple(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        origialPoint: VehicleLatLng,
        hitchPoint: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?
    ): IVehicleOverlay?

    suspend fun drawWaypointRouteWithFlags(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        origialPoint: VehicleLatLng,
        hitchPoint: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?,
        compltedCallback: (() -> Unit)?,
        options: VehicleRouteOptions,
        mPassWayPoint: Int,
        isComplete: Boolean
    ): IVehicleOverlay?

    /**
     * 回调到callback内做操作，不在当前方法内处理的方法，只绘制路线
     */
    suspend fun drawWaypointRouteCallback(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        origialPoint: VehicleLatLng,
        hitchPoint: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?,
        finishCallback: (() -> Unit)?,
        options: VehicleRouteOptions
    ): IVehicleOverlay?

    suspend fun drawDriveRouteUsual(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        options: VehicleRouteOptions,
        waypoints: ArrayList<VehicleLatLng>? = null,
        compltedCallback: (() -> Unit)? = null,
        orderId: String? = null
    ): IVehicleOverlay?

    suspend fun drawDriveRoute(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        options: VehicleRouteOptions,
        waypoints: ArrayList<VehicleLatLng>? = null,
        compltedCallback: (() -> Unit)? = null
    ): IVehicleOverlay?

    suspend fun drawDrivePath(
        path: DrivePath
    ): IVehicleOverlay?



    /**
     * 回调出一个完成状态，可以在callback内执行绘制后的操作，同时IVehicleOverlay是绘制结果
     */
    suspend fun drawDriveRoute(
        path: DrivePath,
        options: VehicleRouteOptions,
        callback: (() -> Unit)? = null
    ): IVehicleOverlay

    /**
     * Takes only endpoints and options. It has no waypoints and no completion callback, unlike
     * drawDriveRoute with the same first three parameters.
     */
    suspend fun drawDriveRouteAsync(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        options: VehicleRouteOptions
    ): IVehicleOverlay?

    suspend fun drawRouteAsync(
        origin: VehicleLatLng,
        destination: VehicleLatLng
    ): IVehicleOverlay?

    /**
     * 根据订单id绘制驾车路线
     */
    suspend fun drawDriveRouteById(
        options: VehicleRouteOptions,
        callback: (() -> Unit)? = null,
        orderId: String? = null
    ): IVehicleOverlay?


    /**
     * 绘制已经生成好的线路，并回调出覆盖物对象
     */
     fun drawRouteOverlay(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        options: VehicleRouteOptions
    ): IVehicleOverlay

    /**
     * 绘制已经生成好的线路，并回调出覆盖物对象
     */
    fun drawPolylineRoute(
        origin: List<VehicleLatLng>,
        options: VehicleRouteOptions
    ): IVehicleOverlay?


    /**
     * 将线路点集合绘制到地图
     */
    suspend fun drawPolylineRouteAsync(
        path: List<VehicleLatLng>,
        options: VehicleRouteOptions
    ): IVehicleOverlay?

    suspend fun planRoute(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        wayPoints: ArrayList<VehicleLatLng>?
    ): IVehicleOverlay

    /**
     * The result has three optional layers: the whole value may be null, the inner pair of
     * endpoint coordinates may be null, and each endpoint in that pair may be null. Only the
     * overlay is guaranteed once the outer value is present, so callers check each layer before
     * use.
     */
    suspend fun planRouteWithEndpoints(
        origin: VehicleLatLng,
        destination: VehicleLatLng,
        wayPoints: ArrayList<VehicleLatLng>?
    ): Pair<IVehicleOverlay, Pair<VehicleLatLng?, VehicleLatLng?>?>?
}
