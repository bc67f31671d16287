/*
 * Redraws the driver's order map from values in shared Ref holders and the fragment's mutable
 * lists. run either clears the map or draws a route through drawRoutes. It then runs the pending
 * end and start actions and adds pax or ETA markers. Finally it zooms so every collected route
 * point fits. addRouteOverlay adds each drawn overlay to fragment.overlays and its points to
 * fragment.routePoints. The Ref holders are read only when run executes, so they hold whatever the
 * caller last stored.
 */
package com.cytavel.maphitch

import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.maphitch.model.HitchDriverOrderDetailModel
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.route.IVehicleOverlay
import kotlin.jvm.internal.Ref

internal class RefreshRouteLambda(val cUserOrderIsCancelOrFinish: Ref.BooleanRef,
                                  val fragment: HitchDriverOrderMapFragment,
                                  val startProjection: Ref.ObjectRef<VehicleLatLng>,
                                  val endProjection: Ref.ObjectRef<VehicleLatLng>,
                                  val isBundleOrder: Boolean,
                                  val startDriver: Ref.ObjectRef<VehicleLatLng>,
                                  val endDriver: Ref.ObjectRef<VehicleLatLng>,
                                  val driverOrderDetailModel: HitchDriverOrderDetailModel,
                                  val wayPoints: ArrayList<VehicleLatLng>) {
    suspend fun run() {
        // For a cancelled or finished user order no route is drawn, and only the two projections
        // stay as route points for the zoom.
        if (cUserOrderIsCancelOrFinish.element) {
            fragment.clearOverlays()
            fragment.routePoints.clear()
            startProjection.element?.let { fragment.routePoints.add(it) }
            endProjection.element?.let { fragment.routePoints.add(it) }
        } else {
            drawRoutes()
        }
        // Once the user order is cancelled or finished, only the first pending action still runs
        for (i in fragment.endActions.indices.reversed()) {
            // The loop runs from the last index down, so index 0 runs last; with three actions and
            // a cancelled order, only the action at index 0 runs.
            if (!cUserOrderIsCancelOrFinish.element || i == 0) {
                fragment.endActions[i].run()
            }
        }
        // Clearing after running means each queued action runs at most once per refresh.
        fragment.endActions.clear()
        for (i in fragment.startActions.indices.reversed()) {
            if (!cUserOrderIsCancelOrFinish.element || i == 0) {
                fragment.startActions[i].run()
            }
        }
        fragment.startActions.clear()
        // Finds the order with the largest start latitude and the one with the largest end
        // longitude, each starting from 0.0 with a strict comparison, so on a tie the first order
        // wins. For example, start latitudes 22.5 and 22.7 flag the second order. If no value
        // exceeds 0.0, no order is flagged.
        if (isBundleOrder) {
            var maxSLat = 0.0
            var maxSLatOrderId = ""
            var maxELng = 0.0
            var maxELngOrderId = ""
            for (orderDetail in driverOrderDetailModel.paxOrderDetailList.values) {
                if (orderDetail.startPoi.getVehicleLatLng().lat > maxSLat) {
                    maxSLat = orderDetail.startPoi.getVehicleLatLng().lat
                    maxSLatOrderId = orderDetail.orderId
                }
                if (orderDetail.endPoi.getVehicleLatLng().lng > maxELng) {
                    maxELng = orderDetail.endPoi.getVehicleLatLng().lng
                    maxELngOrderId = orderDetail.orderId
                }
            }
            for (orderDetail in driverOrderDetailModel.paxOrderDetailList.values) {
                // The last argument is true only for the order found above, and the same holds for
                // the end anchor on the next line.
                fragment.showPaxInfoOf(orderDetail.startPoi, orderDetail.paxHeadResId, orderDetail.orderId == maxSLatOrderId)
                fragment.addPoiAnchorMarkerOf(orderDetail.endPoi, orderDetail.orderId == maxELngOrderId)
            }
        } else {
            // Without a bundle, only the ETA between the driver start and the fragment's current
            // user position is shown.
            fragment.showEtaInfoOf(startDriver.element, fragment.cUserLatLng)
        }
        // This runs last, after every branch above has added its points.
        fragment.zoomToFit(fragment.padding)
    }

    /**
     * Picks the first case that fits: both driver points, then more than two waypoints, then
     * exactly two. With fewer than two waypoints and a missing driver point, nothing is drawn and
     * the overlays are not cleared.
     */
    private suspend fun drawRoutes() {
        if (isBundleOrder) {
            if (startDriver.element != null && endDriver.element != null) {
                fragment.clearOverlays()
                val route = fragment.mapDelegate.route
                val start = startDriver.element!!
                val end = endDriver.element!!
                // With no waypoints, the driver start and end stand in as the first and last via
                // points.
                val startWayPoint = if (wayPoints.size > 0) wayPoints[0] else startDriver.element!!
                val endWayPoint = if (wayPoints.size > 0) wayPoints[wayPoints.size - 1] else endDriver.element!!
                var strategy = RouteFactoryGD.STYLE_TEN
                // Order status code 25 switches the route style from STYLE_TEN to STYLE_ELEVEN.
                if (driverOrderDetailModel.driverOrderStatus == 25) {
                    strategy = RouteFactoryGD.STYLE_ELEVEN
                }
                val routeOption = RouteFactoryGD.createRouteOptions(strategy)
                val vehicleOverlay = route.drawWaypointRouteCallback(start, end, startWayPoint, endWayPoint, wayPoints, null, routeOption)
                addRouteOverlay(vehicleOverlay)
            } else if (this.wayPoints.size > 2) {
                fragment.clearOverlays()
                val route = fragment.mapDelegate.route
                val start = wayPoints[0]
                val end = wayPoints[wayPoints.size - 1]
                val startWayPoint = startProjection.element ?: wayPoints[0]
                val endWayPoint = endProjection.element ?: wayPoints[wayPoints.size - 1]
                val routeOption = RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN)
                val overlay = route.drawWaypointRouteCallback(start, end, startWayPoint, endWayPoint, wayPoints, null, routeOption)
                addRouteOverlay(overlay)
            } else if (this.wayPoints.size == 2) {
                fragment.clearOverlays()
                val route = fragment.mapDelegate.route
                val start = wayPoints[0]
                val end = wayPoints[1]
                val routeOption = RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_THREE)
                val overlay = route.drawDriveRoute(start, end, routeOption)
                addRouteOverlay(overlay)
            }
            // Returning here keeps the non-bundle branches below from drawing a second route.
            return
        }

        if (startDriver.element != null && endDriver.element != null) {
            fragment.clearOverlays()
            val route = fragment.mapDelegate.route
            val start = startDriver.element!!
            val end = endDriver.element!!
            // Unlike the bundle case, the via points come from the projections and fall back to
            // the driver points.
            val startWayPoint = startProjection.element ?: startDriver.element!!
            val endWayPoint = endProjection.element ?: endDriver.element!!
            val routeOption = RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN)
            val overlay = route.drawWaypointRouteCallback(start, end, startWayPoint, endWayPoint, wayPoints, null, routeOption)
            addRouteOverlay(overlay)
        } else if (wayPoints.size > 2) {
            fragment.clearOverlays()
            val route = fragment.mapDelegate.route
            val start = wayPoints[0]
            val end = wayPoints[wayPoints.size - 1]
            val startWayPoint = startProjection.element ?: wayPoints[0]
            val endWayPoint = endProjection.element ?: wayPoints[wayPoints.size - 1]
            val routeOption = RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_TEN)
            val overlay = route.drawWaypointRouteCallback(start, end, startWayPoint, endWayPoint, wayPoints, null, routeOption)
            addRouteOverlay(overlay)
        } else if (wayPoints.size == 2) {
            fragment.clearOverlays()
            val route = fragment.mapDelegate.route
            val start = wayPoints[0]
            val end = wayPoints[1]
            val routeOption = RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_THREE)
            val overlay = route.drawDriveRoute(start, end, routeOption)
            addRouteOverlay(overlay)
        }
    }

    private fun addRouteOverlay(vehicleOverlay: IVehicleOverlay?) {
        // A null overlay from the route call is skipped, so nothing is recorded for it.
        vehicleOverlay ?: return
        fragment.overlays.add(vehicleOverlay)
        // Points are appended, so they add to any points already in routePoints.
        vehicleOverlay.getPoints(true)?.let {
            fragment.routePoints.addAll(it)
        }
    }

}
