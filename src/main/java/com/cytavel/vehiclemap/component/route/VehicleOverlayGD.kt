package com.cytavel.vehiclemap.component.route

import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.DrivePath
import com.amap.api.services.route.WalkPath
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One route point with its traffic texture index and its key in the path (step, inner, last). */
class RoutePoint(val latLng: LatLng, val tmcIndex: Int, val key: RoutePointIndex)

/**
 * AMap route overlay: the points come from the subclass, applyOptions draws them as one polyline
 * (textured per segment when the options carry a texture list).
 */
abstract class VehicleOverlayGD(protected val vehicleMapGD: VehicleMapGD) : IVehicleOverlay {

    private var polylines = ArrayList<Polyline>()
    protected var tmcShown = true

    fun setTmcEnabled(enabled: Boolean) {
        tmcShown = enabled
    }

    protected abstract fun routePoints(): List<RoutePoint>

    /** Texture index of the segment starting at point [position], with [count] textures. */
    protected open fun textureIndex(points: List<RoutePoint>, position: Int, count: Int): Int =
        if (tmcShown) points[position].tmcIndex.coerceIn(0, count - 1) else 0

    /** Extra polylines drawn over the route (after the route itself). */
    protected open fun extraPolylines(options: VehicleRouteOptions): List<PolylineOptions> = emptyList()

    override fun applyOptions(options: VehicleRouteOptions) {
        remove()
        val points = routePoints()
        if (points.size < 2) return
        val polylineOptions = PolylineOptions()
            .addAll(points.map { it.latLng })
            .width(options.width)
            .zIndex(options.zIndex)
        if (options.texture != null) {
            polylineOptions.setCustomTexture(options.texture)
        } else if (options.textures.isNotEmpty()) {
            polylineOptions.setCustomTextureList(options.textures)
            polylineOptions.setCustomTextureIndex((0 until points.size - 1).map { textureIndex(points, it, options.textures.size) })
        }
        val map = vehicleMapGD.getMap()
        (listOf(polylineOptions) + extraPolylines(options)).forEach { map.addPolyline(it)?.let { line -> polylines.add(line) } }
    }

    override suspend fun applyOptionsSuspend(options: VehicleRouteOptions) = withContext(Dispatchers.Main.immediate) {
        applyOptions(options)
    }

    override fun getPoints(all: Boolean): List<VehicleLatLng>? =
        routePoints().map { VehicleLatLng(it.latLng.latitude, it.latLng.longitude) }.takeIf { it.isNotEmpty() }

    override fun distanceAndDuration(): Pair<Number, Number> {
        val points = routePoints()
        val distance = points.zipWithNext { a, b -> AMapUtils.calculateLineDistance(a.latLng, b.latLng) }.sum()
        return distance to 0
    }

    override fun show() = setVisible(true)

    override fun setVisible(visible: Boolean) {
        polylines.forEach { it.isVisible = visible }
    }

    override fun remove() {
        polylines.forEach { it.remove() }
        polylines = ArrayList()
    }
}

internal fun LatLonPoint.toLatLng() = LatLng(latitude, longitude)

/** Traffic status of AMap's TMC segments as a texture index: clear, slow, jammed, heavily jammed. */
internal fun tmcIndexOf(status: String?): Int = when (status) {
    "缓行" -> 1
    "拥堵" -> 2
    "严重拥堵" -> 3
    else -> 0
}

/**
 * Points of a drive path. With [byTmc] and TMC data in the first step, points are keyed by step,
 * TMC segment and point (and carry the traffic index); otherwise by step and polyline point.
 */
internal fun DrivePath?.routePoints(byTmc: Boolean): List<RoutePoint> {
    val steps = this?.steps ?: return emptyList()
    val points = ArrayList<RoutePoint>()
    val hasTmc = byTmc && (steps.firstOrNull()?.tmCs?.size ?: 0) > 0
    steps.forEachIndexed { step, driveStep ->
        if (hasTmc) {
            driveStep.tmCs?.forEachIndexed { tmcIndex, tmc ->
                tmc.polyline?.forEachIndexed { i, p ->
                    points.add(RoutePoint(p.toLatLng(), tmcIndexOf(tmc.status), RoutePointIndex(step, tmcIndex, i)))
                }
            }
        } else {
            driveStep.polyline?.forEachIndexed { i, p -> points.add(RoutePoint(p.toLatLng(), 0, RoutePointIndex(step, i))) }
        }
    }
    return points
}

/** The positions in [points] of the keys [start] and [end], or null when either is not on the route. */
internal fun positionsOf(points: List<RoutePoint>, start: RoutePointIndex, end: RoutePointIndex): IntRange? {
    val from = points.indexOfFirst { it.key == start }
    val to = points.indexOfFirst { it.key == end }
    return if (from < 0 || to < 0) null else from..to
}

/** Drive route of a path; the path is kept for callers that read tolls and the like. */
open class VehicleDriveOverlayGD(vehicleMapGD: VehicleMapGD, val drivePath: DrivePath?) : VehicleOverlayGD(vehicleMapGD) {

    override fun routePoints(): List<RoutePoint> = drivePath.routePoints(tmcShown)

    override fun distanceAndDuration(): Pair<Number, Number> =
        (drivePath?.distance ?: 0f) to (drivePath?.duration ?: 0L)
}

/**
 * Drive route whose part between two points (the passenger's leg) keeps the traffic textures
 * while the rest of the route takes the last texture of the list. The points are given as
 * three-level indexes (setIndexes) or as step and point pairs (constructor).
 */
class VehicleDriveProjectionOverlayGD(
    vehicleMapGD: VehicleMapGD,
    drivePath: DrivePath?,
    private val pairIndexes: Pair<Pair<Int, Int>, Pair<Int, Int>>? = null
) : VehicleDriveOverlayGD(vehicleMapGD, drivePath) {

    private var projectionEnabled = false
    private var indexes: List<RoutePointIndex> = emptyList()

    fun setProjectionEnabled(enabled: Boolean) {
        projectionEnabled = enabled
    }

    fun setIndexes(list: List<RoutePointIndex>) {
        indexes = list
    }

    private fun leg(points: List<RoutePoint>): IntRange? {
        if (projectionEnabled && indexes.size >= 2) return positionsOf(points, indexes[0], indexes[1])
        val pairs = pairIndexes ?: return null
        return positionsOf(
            points,
            RoutePointIndex(pairs.first.first, pairs.first.second),
            RoutePointIndex(pairs.second.first, pairs.second.second)
        )
    }

    override fun routePoints(): List<RoutePoint> = drivePath.routePoints(tmcShown && (projectionEnabled || pairIndexes == null))

    override fun textureIndex(points: List<RoutePoint>, position: Int, count: Int): Int {
        val leg = leg(points) ?: return super.textureIndex(points, position, count)
        if (position in leg && position < leg.last) return super.textureIndex(points, position, (count - 1).coerceAtLeast(1))
        return count - 1
    }

    /** With all, every point of the route; otherwise only the projected leg. */
    override fun getPoints(all: Boolean): List<VehicleLatLng>? {
        if (all) return super.getPoints(true)
        val points = routePoints()
        val leg = leg(points) ?: return super.getPoints(true)
        return points.slice(leg).map { VehicleLatLng(it.latLng.latitude, it.latLng.longitude) }.takeIf { it.isNotEmpty() }
    }
}

/** Drive route with the part between two indexes drawn again over it in one colour. */
class VehicleHighLightOverlayGD(vehicleMapGD: VehicleMapGD, drivePath: DrivePath?) : VehicleDriveOverlayGD(vehicleMapGD, drivePath) {

    private var startIndex = RoutePointIndex()
    private var endIndex = RoutePointIndex()
    private var color = 0
    private var tmcVisible = false

    fun setStartIndex(index: RoutePointIndex) {
        startIndex = index
    }

    fun setEndIndex(index: RoutePointIndex) {
        endIndex = index
    }

    fun setColor(color: Int) {
        this.color = color
    }

    fun setTmcVisible(visible: Boolean) {
        tmcVisible = visible
    }

    override fun routePoints(): List<RoutePoint> = drivePath.routePoints(tmcVisible)

    override fun extraPolylines(options: VehicleRouteOptions): List<PolylineOptions> {
        val points = routePoints()
        val leg = positionsOf(points, startIndex, endIndex) ?: return emptyList()
        if (leg.last - leg.first < 1) return emptyList()
        return listOf(
            PolylineOptions().addAll(points.slice(leg).map { it.latLng }).width(options.width)
                .color(color).zIndex(options.zIndex + 1)
        )
    }
}

/** Walking route of a path (or a straight segment built from two single-point steps). */
class VehicleWalkOverlayGD(vehicleMapGD: VehicleMapGD, private val walkPath: WalkPath?) : VehicleOverlayGD(vehicleMapGD) {

    override fun routePoints(): List<RoutePoint> = walkPath?.steps.orEmpty().flatMapIndexed { step, walkStep ->
        walkStep.polyline.orEmpty().mapIndexed { i, p -> RoutePoint(p.toLatLng(), 0, RoutePointIndex(step, i)) }
    }

    override fun distanceAndDuration(): Pair<Number, Number> {
        val path = walkPath ?: return super.distanceAndDuration()
        return if (path.distance > 0f) path.distance to path.duration else super.distanceAndDuration()
    }
}

/** A polyline through given points, with no route query. */
class VehicleSiteOverlayGD(vehicleMapGD: VehicleMapGD, private val paths: List<VehicleLatLng>) : VehicleOverlayGD(vehicleMapGD) {

    override fun routePoints(): List<RoutePoint> =
        paths.mapIndexed { i, p -> RoutePoint(LatLng(p.lat, p.lng), 0, RoutePointIndex(0, i)) }
}
