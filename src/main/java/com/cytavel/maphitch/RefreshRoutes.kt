/*
 * Redraws the order's route on the map, then updates markers and the camera. The first matching
 * case decides what is drawn. A cancelled or finished order keeps only its projection points.
 * Other orders get a route between the driver points or the waypoints, and each drawn overlay and
 * its points go into the fragment's lists. Queued end actions and then start actions run and are
 * cleared. Bundle orders get passenger start and end markers, other orders get ETA info, and the
 * zoom comes last.
 */
package com.cytavel.maphitch

import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.maphitch.model.HitchDriverOrderDetailModel
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng

suspend fun HitchDriverOrderDetailMapFragment.refreshRoutes(
    cUserOrderIsCancelOrFinish: Boolean,
    startProjection: VehicleLatLng?,
    endProjection: VehicleLatLng?,
    isBundleOrder: Boolean,
    startDriver: VehicleLatLng?,
    endDriver: VehicleLatLng?,
    wayPoints: ArrayList<VehicleLatLng>,
    driverOrderDetailModel: HitchDriverOrderDetailModel
) {

    // The cases are checked in order and at most one runs. A cancelled or finished order draws no
    // route, and its route points are reset to the projections that are non-null.
    apply {
        if (cUserOrderIsCancelOrFinish) {
            clearOverlays()
            readRoutePoints().clear()
            startProjection?.let {
                readRoutePoints().add(it)
            }
            endProjection?.let {
                readRoutePoints().add(it)
            }
        }else if (isBundleOrder && startDriver != null && endDriver != null) {
            refreshOverlays()
            // The third and fourth arguments are the first and last waypoints. With an empty
            // waypoint list, both fall back to the driver points.
            mapDelegate.route.drawWaypointRouteCallback(
                startDriver,
                endDriver,
                if (wayPoints.size > 0) wayPoints[0] else startDriver,
                if (wayPoints.size > 0) wayPoints[wayPoints.size - 1] else endDriver,
                wayPoints,
                null,
                RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN)
            )?.also {
                // The overlay is kept in readOverlays. When getPoints returns null, the route
                // points are left unchanged.
                readOverlays().add(it)
                it.getPoints(true)?.let { points ->
                    readRoutePoints().addAll(points)
                }
            }

        } else if (startDriver != null && endDriver != null) {
            refreshOverlays()
            mapDelegate.route.drawWaypointRouteCallback(
                startDriver,
                endDriver,
                startProjection ?: startDriver,
                endProjection ?: endDriver,
                wayPoints,
                null,
                RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN)
            )?.also {
                readOverlays().add(it)
                it.getPoints(true)?.let { points ->
                    readRoutePoints().addAll(points)
                }
            }

        } else if (wayPoints.size > 2) {
            // Without both driver points, more than two waypoints are routed from the first
            // waypoint to the last. For example, with 4 waypoints the ends are indexes 0 and 3,
            // and null projections default to those same points.
            refreshOverlays()
            mapDelegate.route.drawWaypointRouteCallback(
                wayPoints[0],
                wayPoints[wayPoints.size - 1],
                startProjection ?: wayPoints[0],
                endProjection ?: wayPoints[wayPoints.size - 1],
                wayPoints,
                null,
                RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN)
            )?.also {
                readOverlays().add(it)
                it.getPoints(true)?.let { points ->
                    readRoutePoints().addAll(points)
                }
            }

        } else if (wayPoints.size == 2) {
            // Exactly two waypoints draw a plain drive route in STYLE_THREE. Fewer than two draw
            // nothing.
            refreshOverlays()
            mapDelegate.route.drawDriveRoute(
                wayPoints[0],
                wayPoints[1],
                RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_THREE)
            )?.also {
                readOverlays().add(it)
                it.getPoints(true)?.let { points ->
                    readRoutePoints().addAll(points)
                }
            }
        }
    }
    readEndActions().apply {
        // The loop runs from last to first. For a cancelled or finished order only index 0 runs,
        // so with 3 actions, indexes 2 and 1 are skipped. The list is cleared in every case, so
        // the next call starts empty.
        for (index in size - 1 downTo 0) {
            if (cUserOrderIsCancelOrFinish) {
                if (index == 0) {
                    this[index].run()
                }
            } else {
                this[index].run()
            }
        }
        clear()
    }

    // Start actions follow the same rule and run only after all end actions.
    readStartActions().apply {
        for (index in size - 1 downTo 0) {
            if (cUserOrderIsCancelOrFinish) {
                if (index == 0) {
                    this[index].run()
                }
            } else {
                this[index].run()
            }
        }
        clear()
    }
    if (isBundleOrder) {
        // Flag the order with the northernmost start and the one with the easternmost end
        var maxStartLatOrderId: String? = ""
        var maxEndLngOrderId: String? = ""
        var maxStartLat = 0.0
        var maxEndLng = 0.0
        for (paxModel in driverOrderDetailModel.paxOrderDetailList.values) {
            if (paxModel.startPoi.getVehicleLatLng().lat > maxStartLat) {
                maxStartLat = paxModel.startPoi.getVehicleLatLng().lat
                maxStartLatOrderId = paxModel.orderId
            }
            if (paxModel.endPoi.getVehicleLatLng().lng > maxEndLng) {
                maxEndLng = paxModel.endPoi.getVehicleLatLng().lng
                maxEndLngOrderId = paxModel.orderId
            }
        }
        // The second pass adds both markers for every passenger order and flags the winners. For
        // example, with starts at lat 30.1 and 30.5, only the 30.5 start is flagged.
        for (paxModel in driverOrderDetailModel.paxOrderDetailList.values) {
            addPaxStartMarker(paxModel.startPoi, paxModel.paxHeadResId, paxModel.orderId == maxStartLatOrderId)
            addPaxEndMarker(paxModel.endPoi, paxModel.orderId == maxEndLngOrderId)
        }

    } else {
        // Non-bundle orders add no passenger markers. They pass startDriver, which may be null,
        // and readSelfLatLng() to showEtaInfoOf.
        showEtaInfoOf(startDriver, readSelfLatLng())
    }

    // The zoom runs after all overlays and markers are added, using the padding from readPadding.
    zoomToPadding(readPadding())
}
