/*
 * Turns coordinates into map overlays on one VehicleMapGD. Most methods query a driving route
 * through MapUtils and wrap only the first returned DrivePath in an overlay. The plan and waypoint
 * methods call queryDriveRoute, and the draw* variants then run an optional callback and apply
 * VehicleRouteOptions to the finished overlay. The waypoint methods also scan every route point to
 * find the ones nearest two given positions, so the overlay can treat the stretch between them on
 * its own. A single tmcEnabled flag, set through enableTMC, is read each time a query or overlay
 * is built; walking-route and plain-polyline overlays are built here too.
 */
package com.cytavel.vehiclemap.component.route

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.WalkPath
import com.amap.api.services.route.WalkStep
import com.cytavel.map.model.route.HLDriveRouteResult
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.ubt.MapUbt
import com.cytavel.vehiclemap.util.MapUtils
import com.cytavel.vehiclemap.util.getApplication

/**
 * @description : 高德路线
 */
internal class VehicleRouteGD(private val vehicleMapGD: VehicleMapGD) : IVehicleRoute {

    /**
     * Traffic (TMC) flag shared by the query and overlay builders below. It is read at build time,
     * so a change through enableTMC reaches only routes built afterwards, never overlays already
     * returned. Starts as true.
     */
    private var tmcEnabled = true

    override suspend fun planRoute(
        start: VehicleLatLng,
        end: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?
    ): IVehicleOverlay {
        // Only the first DrivePath is used; if the query returns none, the overlay is built with
        // null.
        val queryDriveRoute = queryDriveRoute(start, end, waypoints)
        val gdoOverlay = VehicleDriveOverlayGD(vehicleMapGD, queryDriveRoute.drivePath.firstOrNull())
        gdoOverlay.setTmcEnabled(tmcEnabled)
        return gdoOverlay
    }

    override suspend fun planRouteWithEndpoints(
        start: VehicleLatLng,
        end: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?
    ): Pair<VehicleDriveOverlayGD, Pair<VehicleLatLng?, VehicleLatLng?>> {
        val queryDriveRoute = queryDriveRoute(start, end, waypoints)
        val gdoOverlay = VehicleDriveOverlayGD(vehicleMapGD, queryDriveRoute.drivePath.firstOrNull())
        gdoOverlay.setTmcEnabled(tmcEnabled)
        // These are the route's own first and last coordinates, which need not equal start and
        // end. Each side is null when there is no path, no steps, or the relevant step has an
        // empty polyline, and the two are checked separately, so one can be null while the other
        // is set.
        val straightLineStart = queryDriveRoute.drivePath.firstOrNull()
            ?.takeIf { it.steps.size > 0 && it.steps[0].polyline.size > 0 }
            ?.let { VehicleLatLng(it.steps[0].polyline[0].latitude, it.steps[0].polyline[0].longitude) }
        val straightLineEnd = queryDriveRoute.drivePath.firstOrNull()
            ?.takeIf { it.steps.size > 0 && it.steps.last().polyline.size > 0 }
            ?.let { VehicleLatLng(it.steps.last().polyline.last().latitude, it.steps.last().polyline.last().longitude) }
        return Pair(gdoOverlay, Pair(straightLineStart, straightLineEnd))
    }

    override suspend fun queryDriveRoute(
        start: VehicleLatLng,
        end: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?
    ): HLDriveRouteResult {
        // Passes the application context and the current tmcEnabled as drawTmc, so every query
        // here follows the flag at call time.
        return MapUtils.queryDriveRoute(getApplication(), start, end, waypoints, drawTmc = tmcEnabled)
    }

    /**
     * 根据途经点规划路线
     *
     * @param start 起点
     * @param end 终点
     * @param startPoint 起点
     * @param endPoint 终点
     * @param waypoints 途经站点
     */
    override suspend fun drawWaypointRouteSimple(
        start: VehicleLatLng,
        end: VehicleLatLng,
        startPoint: VehicleLatLng,
        endPoint: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?
    ): IVehicleOverlay {
        // start, end and waypoints shape the query; startPoint and endPoint are only matched
        // against the resulting route afterwards. Each match is kept as three indexes: step, inner
        // (TMC index or polyline index), and innerLast (polyline index inside that TMC).
        val queryDriveRoute = queryDriveRoute(start, end, waypoints)
        var drawRoutePointIndexStart = 0
        var drawRoutePointIndexStartInner = 0
        var drawRoutePointIndexStartInnerLast = 0
        var drawRoutePointIndexEnd = 0
        var drawRoutePointIndexEndInner = 0
        var drawRoutePointIndexEndInnerLast = 0
        // Starting at Float.MAX_VALUE makes the first scanned point always win. If the path is
        // null or has no points, every index stays 0.
        var distanceDriveStart = Float.MAX_VALUE
        var distanceDriveEnd = Float.MAX_VALUE
        // Decides both which scan runs and which overlay constructor is used below.
        var hasTmc = false

        queryDriveRoute.drivePath.firstOrNull()?.let {
            // 开启路况且首段带有路况数据时，按路况分段计算
            hasTmc = tmcEnabled &&
                (it.steps?.takeIf { steps -> steps.isNotEmpty() }?.get(0)?.tmCs?.size ?: 0) > 0
            // One object is reused and overwritten for every point, so each distance call sees
            // only the current coordinates.
            val latLng = VehicleLatLng()
            if (hasTmc) {
                // TMC scan walks step, then TMC segment, then that segment's polyline. Example: a
                // best start match in step 2, TMC 1, point 4 records (2, 1, 4).
                it.steps?.forEachIndexed { step, drivePathStep ->
                    drivePathStep.tmCs?.forEachIndexed { tmcIndex, tmc ->
                        tmc.polyline?.forEachIndexed { polyLineIndex, latLonPoint ->
                            latLng.lat = latLonPoint.latitude
                            latLng.lng = latLonPoint.longitude
                            val startDistance = MapUtils.calculateDistance(latLng, startPoint)
                            // Strict less-than keeps the earliest point on ties. Distances 40, 9,
                            // 9, 3 pick the fourth point; had it been 9, the second point would be
                            // kept.
                            if (startDistance < distanceDriveStart) {
                                distanceDriveStart = startDistance
                                drawRoutePointIndexStart = step
                                drawRoutePointIndexStartInner = tmcIndex
                                drawRoutePointIndexStartInnerLast = polyLineIndex
                            }
                            // The end match is tracked independently in the same pass, so it can
                            // fall before the start match along the route; nothing here reorders
                            // them.
                            val endDistance = MapUtils.calculateDistance(latLng, endPoint)
                            if (endDistance < distanceDriveEnd) {
                                distanceDriveEnd = endDistance
                                drawRoutePointIndexEnd = step
                                drawRoutePointIndexEndInner = tmcIndex
                                drawRoutePointIndexEndInnerLast = polyLineIndex
                            }
                        }
                    }
                }
            } else {
                // Non-TMC scan: inner holds the polyline index within the step, and the innerLast
                // variables stay 0.
                it.steps?.forEachIndexed { step, drivePathStep ->
                    drivePathStep.polyline?.forEachIndexed { polyLineIndex, latLonPoint ->
                        latLng.lat = latLonPoint.latitude
                        latLng.lng = latLonPoint.longitude
                        val startDistance = MapUtils.calculateDistance(latLng, startPoint)
                        if (startDistance < distanceDriveStart) {
                            distanceDriveStart = startDistance
                            drawRoutePointIndexStart = step
                            drawRoutePointIndexStartInner = polyLineIndex
                        }
                        val endDistance = MapUtils.calculateDistance(latLng, endPoint)
                        if (endDistance < distanceDriveEnd) {
                            distanceDriveEnd = endDistance
                            drawRoutePointIndexEnd = step
                            drawRoutePointIndexEndInner = polyLineIndex
                        }
                    }
                }
            }
        }
        // Only the TMC case tries the three-level projection overlay. If building it throws, the
        // exception is printed and control falls through to the two-level overlay below.
        if (hasTmc) {
            try {
                val routePointIndexStart = RoutePointIndex(
                    drawRoutePointIndexStart,
                    drawRoutePointIndexStartInner,
                    drawRoutePointIndexStartInnerLast
                )
                val routePointIndexEnd = RoutePointIndex(
                    drawRoutePointIndexEnd,
                    drawRoutePointIndexEndInner,
                    drawRoutePointIndexEndInnerLast
                )
                val vehicleDriveProjectionOverlayGd =
                    VehicleDriveProjectionOverlayGD(vehicleMapGD, queryDriveRoute.drivePath.firstOrNull())
                vehicleDriveProjectionOverlayGd.setProjectionEnabled(true)
                vehicleDriveProjectionOverlayGd.setIndexes(listOf(routePointIndexStart, routePointIndexEnd))
                vehicleDriveProjectionOverlayGd.setTmcEnabled(tmcEnabled)
                return vehicleDriveProjectionOverlayGd
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Receives only (step, inner) pairs for start and end; innerLast is dropped. This also
        // runs when there is no path, with all indexes at 0 and a null path.
        val vehicleDriveDoubleOverlayGd =
            VehicleDriveProjectionOverlayGD(
                vehicleMapGD,
                queryDriveRoute.drivePath.firstOrNull(),
                Pair(
                    Pair(
                        drawRoutePointIndexStart,
                        drawRoutePointIndexStartInner
                    ),
                    Pair(
                        drawRoutePointIndexEnd,
                        drawRoutePointIndexEndInner
                    )
                )
            )
        vehicleDriveDoubleOverlayGd.setTmcEnabled(tmcEnabled)
        return vehicleDriveDoubleOverlayGd
    }

    /**
     * 根据途经点规划路线
     *
     * @param start 起点
     * @param end 终点
     * @param startPoint 起点
     * @param endPoint 终点
     * @param waypoints 途经站点
     * @param callback 成功回调
     */
    override suspend fun drawWaypointRouteCallback(
        start: VehicleLatLng,
        end: VehicleLatLng,
        startPoint: VehicleLatLng,
        endPoint: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?,
        callback: (() -> Unit)?,
        options: VehicleRouteOptions
    ): IVehicleOverlay {
        // The callback runs after the route is queried and the overlay built, but before options
        // are applied.
        val drawWaypointRouteSimple = drawWaypointRouteSimple(start, end, startPoint, endPoint, waypoints)
        callback?.invoke()
        drawWaypointRouteSimple.applyOptions(options)
        return drawWaypointRouteSimple
    }

    override suspend fun drawWaypointRouteWithFlags(
        start: VehicleLatLng, end: VehicleLatLng,
        startPoint: VehicleLatLng, endPoint: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?, callback: (() -> Unit)?,
        options: VehicleRouteOptions, squareColor: Int, squareDrawable: Boolean
    ): IVehicleOverlay {
        // Same order as drawWaypointRouteCallback, but goes through drawWaypointRouteOptions so
        // squareColor and squareDrawable reach the highlight overlay.
        val gdoWaypointRoute =
            drawWaypointRouteOptions(start, end, startPoint, endPoint, waypoints, squareColor, squareDrawable)
        callback?.invoke()
        gdoWaypointRoute.applyOptions(options)
        return gdoWaypointRoute
    }

    /**
     * 根据途经点规划路线
     *
     * @param start 起点
     * @param end 终点
     * @param startPoint 起点
     * @param endPoint 终点
     * @param waypoints 途经站点
     */
    override suspend fun drawWaypointRouteOptions(
        start: VehicleLatLng,
        end: VehicleLatLng,
        startPoint: VehicleLatLng,
        endPoint: VehicleLatLng,
        waypoints: ArrayList<VehicleLatLng>?,
        squareColor: Int, squareDrawable: Boolean
    ): IVehicleOverlay {
        val queryDriveRoute = queryDriveRoute(start, end, waypoints)
        // These objects are mutated in place during the scan. The polyline-only branches set just
        // stepIndex and innerIndex, leaving innerLastIndex at whatever RoutePointIndex() gives it.
        val drawRoutePointIndexStart = RoutePointIndex()
        val drawRoutePointIndexEnd = RoutePointIndex()
        var distanceDriveStart = Float.MAX_VALUE
        var distanceDriveEnd = Float.MAX_VALUE
        queryDriveRoute.drivePath.firstOrNull()?.let {
            val latLng = VehicleLatLng()
            // Here squareDrawable, not tmcEnabled, decides whether a TMC scan is attempted. Even
            // then it needs the first step to carry at least one TMC, or the polyline scan is
            // used.
            if (squareDrawable) {
                // 首段带有路况数据时，按路况分段计算
                if ((it.steps?.takeIf { steps -> steps.isNotEmpty() }?.get(0)?.tmCs?.size ?: 0) > 0) {
                    it.steps?.forEachIndexed { step, drivePathStep ->
                        drivePathStep.tmCs?.forEachIndexed { tmcIndex, tmc ->
                            tmc.polyline?.forEachIndexed { polyLineIndex, latLonPoint ->
                                latLng.lat = latLonPoint.latitude
                                latLng.lng = latLonPoint.longitude
                                val distance1Square = MapUtils.calculateDistance(latLng, startPoint)
                                if (distance1Square < distanceDriveStart) {
                                    distanceDriveStart = distance1Square
                                    drawRoutePointIndexStart.stepIndex = step
                                    drawRoutePointIndexStart.innerIndex = tmcIndex
                                    drawRoutePointIndexStart.innerLastIndex = polyLineIndex
                                }
                                val distance2Square = MapUtils.calculateDistance(latLng, endPoint)
                                if (distance2Square < distanceDriveEnd) {
                                    distanceDriveEnd = distance2Square
                                    drawRoutePointIndexEnd.stepIndex = step
                                    drawRoutePointIndexEnd.innerIndex = tmcIndex
                                    drawRoutePointIndexEnd.innerLastIndex = polyLineIndex
                                }
                            }
                        }
                    }
                } else {
                    it.steps?.forEachIndexed { step, drivePathStep ->
                        drivePathStep.polyline?.forEachIndexed { polyLineIndex, latLonPoint ->
                            latLng.lat = latLonPoint.latitude
                            latLng.lng = latLonPoint.longitude
                            val distance1Square = MapUtils.calculateDistance(latLng, startPoint)
                            if (distance1Square < distanceDriveStart) {
                                distanceDriveStart = distance1Square
                                drawRoutePointIndexStart.stepIndex = step
                                drawRoutePointIndexStart.innerIndex = polyLineIndex
                            }
                            val distance2Square = MapUtils.calculateDistance(latLng, endPoint)
                            if (distance2Square < distanceDriveEnd) {
                                distanceDriveEnd = distance2Square
                                drawRoutePointIndexEnd.stepIndex = step
                                drawRoutePointIndexEnd.innerIndex = polyLineIndex
                            }
                        }
                    }
                }
            } else {
                // With squareDrawable false the scan is always by step polyline, whatever TMC data
                // the route has.
                it.steps?.forEachIndexed { step, drivePathStep ->
                    drivePathStep.polyline?.forEachIndexed { polyLineIndex, latLonPoint ->
                        latLng.lat = latLonPoint.latitude
                        latLng.lng = latLonPoint.longitude
                        val distance1Square = MapUtils.calculateDistance(latLng, startPoint)
                        if (distance1Square < distanceDriveStart) {
                            distanceDriveStart = distance1Square
                            drawRoutePointIndexStart.stepIndex = step
                            drawRoutePointIndexStart.innerIndex = polyLineIndex
                        }
                        val distance2Square = MapUtils.calculateDistance(latLng, endPoint)
                        if (distance2Square < distanceDriveEnd) {
                            distanceDriveEnd = distance2Square
                            drawRoutePointIndexEnd.stepIndex = step
                            drawRoutePointIndexEnd.innerIndex = polyLineIndex
                        }
                    }
                }
            }
        }
        // Always this highlight type, with no fallback. It gets both nearest-point indexes, the
        // color, and squareDrawable as TMC visibility.
        val vehicleHighLightOverlayGd =
            VehicleHighLightOverlayGD(vehicleMapGD, queryDriveRoute.drivePath.firstOrNull())
        vehicleHighLightOverlayGd.setStartIndex(drawRoutePointIndexStart)
        vehicleHighLightOverlayGd.setEndIndex(drawRoutePointIndexEnd)
        vehicleHighLightOverlayGd.setColor(squareColor)
        vehicleHighLightOverlayGd.setTmcVisible(squareDrawable)
        return vehicleHighLightOverlayGd
    }

    /**
     * 根据站点进行路线规划
     */
    override suspend fun drawDriveRoute(
        start: VehicleLatLng,
        end: VehicleLatLng,
        options: VehicleRouteOptions,
        middlePoints: ArrayList<VehicleLatLng>?,
        callback: (() -> Unit)?
    ): IVehicleOverlay {
        // Order is plan, then callback, then options. The options step uses the suspending
        // variant, unlike the waypoint methods above.
        val planRoute = planRoute(start, end, middlePoints)
        callback?.invoke()
        planRoute.applyOptionsSuspend(options)
        return planRoute
    }

    /**
     * 根据routeId优先路线规划
     */
    override suspend fun drawDriveRouteUsual(
        start: VehicleLatLng,
        end: VehicleLatLng,
        options: VehicleRouteOptions,
        middlePoints: ArrayList<VehicleLatLng>?,
        callback: (() -> Unit)?,
        routeId: String?
    ): IVehicleOverlay {
        // A non-empty routeId is tried first; a null or empty one goes straight to normal
        // planning. middlePoints and callback go only to normal planning, not to the routeId query.
        if (!routeId.isNullOrEmpty()) {
            val drawDriveRouteById = drawDriveRouteById(options, routeId = routeId)
            // Counts the overlay's points (null counts as 0). Fewer than 2 points means the
            // routeId gave no drawable line.
            val aMapDistance = drawDriveRouteById.getPoints(true)?.size ?: 0
            // Code 1 records that the routeId line was used, code 2 that it was rejected and
            // the route fell back to normal planning.
            return if (aMapDistance >= 2) {
                // 走了routeID规划
                MapUbt.driveRouteByIdError(1)
                drawDriveRouteById
            } else {
                MapUbt.driveRouteByIdError(2)
                // The rejected overlay is removed before a new route is planned, so the two don't
                // coexist.
                drawDriveRouteById.remove()
                drawDriveRoute(start, end, options, middlePoints, callback)
            }
        }
        return drawDriveRoute(start, end, options, middlePoints, callback)
    }

    /**
     * 异步规划路径（只有起点和终点）
     *
     * @param start 起点
     * @param end 终点
     */
    override suspend fun drawDriveRouteAsync(
        start: VehicleLatLng,
        end: VehicleLatLng,
        options: VehicleRouteOptions
    ): IVehicleOverlay {
        // Options are applied with the non-suspending call, right after the walking overlay is
        // built.
        val drawRouteAsync = drawRouteAsync(start, end)
        drawRouteAsync.applyOptions(options)
        return drawRouteAsync
    }

    /**
     * 异步规划路径（只有起点和终点）
     *
     * @param start 起点
     * @param end 终点
     */
    override suspend fun drawRouteAsync(
        start: VehicleLatLng,
        end: VehicleLatLng
    ): IVehicleOverlay {
        // Queries a walking route, not a driving one, and ignores tmcEnabled. Only the first
        // WalkPath is used, and it is null when the result has none.
        val queryWalkRoute = MapUtils.queryWalkRoute(getApplication(), start, end)
        val walkPath = queryWalkRoute.walkPath.firstOrNull()
        return VehicleWalkOverlayGD(vehicleMapGD, walkPath)
    }

    override suspend fun drawDriveRouteById(
        options: VehicleRouteOptions,
        callback: (() -> Unit)?,
        routeId: String?
    ): IVehicleOverlay {
        // routeId is forwarded unchanged, including null when a caller passes it directly.
        val vehicleOverlayGd = MapUtils.queryDriveRouteById(getApplication(), routeId)
        val lineOverlayGd = VehicleDriveOverlayGD(vehicleMapGD, vehicleOverlayGd.drivePath.firstOrNull())
        lineOverlayGd.setTmcEnabled(tmcEnabled)
        // Same callback-before-options order as the other draw methods.
        callback?.invoke()
        lineOverlayGd.applyOptionsSuspend(options)
        return lineOverlayGd
    }

    override suspend fun drawPolylineRouteAsync(
        paths: List<VehicleLatLng>,
        options: VehicleRouteOptions
    ): IVehicleOverlay {
        // No query: the overlay is drawn straight from the given points.
        val overlayGd = VehicleSiteOverlayGD(vehicleMapGD, paths)
        overlayGd.applyOptionsSuspend(options)
        return overlayGd
    }

    override fun drawPolylineRoute(
        paths: List<VehicleLatLng>,
        options: VehicleRouteOptions
    ): IVehicleOverlay {
        // Same as drawPolylineRouteAsync but non-suspending, with options applied via
        // applyOptions.
        val overlayGd = VehicleSiteOverlayGD(vehicleMapGD, paths)
        overlayGd.applyOptions(options)
        return overlayGd
    }

    override fun enableTMC(enable: Boolean) {
        // Only stores the flag; existing overlays are not updated.
        tmcEnabled = enable
    }

    override suspend fun drawDrivePath(drivePath: DrivePath): IVehicleOverlay {
        // Wraps a caller-supplied DrivePath without querying, but still applies the current
        // traffic flag.
        val drawOverlay = VehicleDriveOverlayGD(vehicleMapGD, drivePath)
        drawOverlay.setTmcEnabled(tmcEnabled)
        return drawOverlay
    }

    override suspend fun drawDriveRoute(
        drivePath: DrivePath,
        options: VehicleRouteOptions,
        callback: (() -> Unit)?
    ): IVehicleOverlay {
        val drawDrivePath = drawDrivePath(drivePath)
        callback?.invoke()
        drawDrivePath.applyOptionsSuspend(options)
        return drawDrivePath
    }

    override fun drawRouteOverlay(
        start: VehicleLatLng,
        end: VehicleLatLng,
        options: VehicleRouteOptions
    ): IVehicleOverlay {
        // Builds a two-step WalkPath by hand, one point per step in start-then-end order, so the
        // walk overlay draws a direct line between them without any query.
        val walkPath = WalkPath()
        val walkstared = WalkStep()
        walkstared.polyline = listOf(LatLonPoint(start.lat, start.lng))
        val walkstart = WalkStep()
        walkstart.polyline = listOf(LatLonPoint(end.lat, end.lng))
        walkPath.steps = listOf(walkstared, walkstart)
        val vehicleWalkOverlayGd = VehicleWalkOverlayGD(vehicleMapGD, walkPath)
        vehicleWalkOverlayGd.applyOptions(options)
        return vehicleWalkOverlayGd
    }
}
