/*
 * Shows a passenger's order on an AMap map and routes each order status to one of three paths: the
 * shared-trip passenger manager, a FinishMapUiTask, or a ZoomInnerTask. orderDetailsRefresh stores
 * every order in the view model and draws it only while a view exists, and onViewCreated replays
 * the stored order, so an order that arrives before the view is drawn later. When the driver or
 * passenger order id changes, the running session is stopped and onPaxOrderReset is called before
 * the new order is stored. The companion functions let outside tasks query a track or a route and
 * draw it as the single driverRoutePolyline. They also fit the camera to points within the
 * padding.
 */
package com.cytavel.mapcommon.base.order

import android.app.Application
import android.graphics.Point
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Polyline
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.sctx.driver.model.toGDLatLng
import com.cytavel.map.sctx.model.base.HLSCTXETAModel
import com.cytavel.map.sctx.passenger.HLSCTXPassengerManager
import com.cytavel.map.sctx.passenger.HLSCTXPaxCallback
import com.cytavel.map.sctx.passenger.HLSCTXPaxOption
import com.cytavel.map.sctx.passenger.HLSCTXTrafficDisplayOption
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.base.order.model.VehiclePaxOrderEntity
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.util.MapUtils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

/** The order a passenger's order map shows. */
class VehiclePaxOrderViewModel : ViewModel() {
    /**
     * Holds the last order passed to orderDetailsRefresh. onViewCreated reads it to redraw after
     * the view is recreated.
     */
    val orderEntityLiveData = MutableLiveData<VehiclePaxOrderEntity>()
}

/**
 * A passenger's order map: while the driver comes, waits or drives (PICKUP_PASSENGER, WAITING_PASSENGER,
 * SEND_PASSENGER) the shared-trip SDK shows the driver and the route ([HLSCTXPassengerManager]); a finished
 * order shows the driver's track (or the planned route); any other status shows the start point.
 */
abstract class VehiclePaxOrderDetailsMapFragment : VehicleMapFragment() {

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it outlives the fragment's view.
     * It is created on first use.
     */
    val orderViewModel: VehiclePaxOrderViewModel by lazy { ViewModelProvider(this)[VehiclePaxOrderViewModel::class.java] }

    /**
     * Null until setPadding is called. While null, sctxOption gives null margins,
     * getAdjustedCenter returns its point unchanged and forwardAnimateCameraToBounds uses a
     * default Padding.
     */
    private var padding: IVehicleMap.Padding? = null
    /**
     * Set from outside through forwardDriverPositionIsLost. While it is true, showOrder leaves the
     * info window as it is, and stopSctx sets it back to false for the next session.
     */
    private val driverPositionIsLost = AtomicBoolean(false)
    private var driverTrackShown = false
    /**
     * Created once per session start by createInfoWindowAdapter and read by the manager through
     * sctxOption. updateOrder keeps the same adapter.
     */
    private var infoWindowAdapter: AMap.InfoWindowAdapter? = null
    private val etaInfoLiveData = MutableLiveData<HLSCTXETAModel>()
    /**
     * Holds at most one line: drawDriverRoute removes the previous line before it draws, and
     * stopSctx removes it.
     */
    private var driverRoutePolyline: Polyline? = null
    /**
     * True from HLSCTXPassengerManager.start until stopSctx. It decides between start and
     * updateOrder, and whether stop and setNavigationMargin are called.
     */
    private var sctxStarted = false
    /**
     * Only the FINISH task is kept here, so stopSctx can cancel it when the status or order
     * changes or the view is destroyed. The zoom task is not kept.
     */
    private var finishJob: Job? = null

    /** The order changed to another one: the page drops what it showed for the old one. */
    abstract fun onPaxOrderReset()

    /**
     * Called each time a session starts. forwardInfoWindowAdapter only uses the result when it is
     * a VehiclePaxInfoWindowAdapter.
     */
    abstract fun createInfoWindowAdapter(orderEntity: VehiclePaxOrderEntity): AMap.InfoWindowAdapter?

    fun setPadding(padding: IVehicleMap.Padding) {
        this.padding = padding
        // The padding is stored first, so a later start reads it through sctxOption. A running
        // session gets it at once as navigation margins.
        if (sctxStarted) HLSCTXPassengerManager.setNavigationMargin(padding.left, padding.top, padding.right, padding.bottom)
    }

    fun orderDetailsRefresh(entity: VehiclePaxOrderEntity) {
        val old = orderViewModel.orderEntityLiveData.value?.hlsctxPaxOrderEntity
        val pax = entity.hlsctxPaxOrderEntity
        // The first order (old is null) never resets. Example: old D1/P1 and new D1/P2 stops the
        // session and resets the page. New D1/P1 with another status keeps the same session.
        if (old != null && (old.driverOrderId != pax.driverOrderId || old.paxOrderInfo?.paxOrderId != pax.paxOrderInfo?.paxOrderId)) {
            stopSctx()
            onPaxOrderReset()
        }
        // Stored even without a view, so onViewCreated can show it later.
        orderViewModel.orderEntityLiveData.value = entity
        // With no view yet, drawing waits for onViewCreated.
        if (view != null) showOrder(entity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replays the order that arrived before the view existed, or the order from before the
        // view was recreated.
        orderViewModel.orderEntityLiveData.value?.let(::showOrder)
    }

    override fun onDestroyView() {
        // Stopping here clears sctxStarted and the route line. The next onViewCreated therefore
        // starts a new session instead of calling updateOrder.
        stopSctx()
        super.onDestroyView()
    }

    private fun showOrder(entity: VehiclePaxOrderEntity) {
        // Nothing is drawn without a map or a start position, and the FINISH branch also needs an
        // end position.
        val aMap = mapView.map ?: return
        val info = entity.hlsctxPaxOrderEntity.paxOrderInfo
        val start = info?.startPos?.toGDLatLng() ?: return
        when (info.orderStatus) {
            "PICKUP_PASSENGER", "WAITING_PASSENGER", "SEND_PASSENGER" -> {
                // The first in-trip order starts the session with a fresh info window adapter.
                // Later ones, for example PICKUP_PASSENGER followed by SEND_PASSENGER, only pass
                // the new order to the running session.
                if (!sctxStarted) {
                    infoWindowAdapter = createInfoWindowAdapter(entity)
                    HLSCTXPassengerManager.start(requireContext(), aMap, entity.hlsctxPaxOrderEntity, sctxOption(), sctxCallback)
                    sctxStarted = true
                } else {
                    HLSCTXPassengerManager.updateOrder(entity.hlsctxPaxOrderEntity)
                }
                if (!driverPositionIsLost.get()) {
                    forwardInfoWindowAdapter()?.refreshStatus(getOrderStatusCode(), entity.arrivalTimestamp, entity.waitingTime)
                }
            }
            "FINISH" -> {
                // Leaving the in-trip states ends the session, cancels the previous finish task
                // and clears the old line before the finished view is drawn.
                stopSctx()
                val end = info.endPos?.toGDLatLng() ?: return
                finishJob = lifecycleScope.launch {
                    // The first argument is true only when the driver's track is wanted and a
                    // track id exists.
                    FinishMapUiTask(entity.showDriverTrack && entity.trackId.isNotEmpty(), this@VehiclePaxOrderDetailsMapFragment,
                        entity.trackId, entity.showDriverTrack, entity, start, end, info.startPoiId, info.endPoiId, aMap).run()
                }
            }
            else -> {
                stopSctx()
                // Runs in the fragment's lifecycleScope and is not kept in finishJob.
                lifecycleScope.launch { ZoomInnerTask(aMap, this@VehiclePaxOrderDetailsMapFragment, start).run() }
            }
        }
    }

    /**
     * Can be called when nothing runs: the manager is stopped only if it was started, and the
     * remaining steps do nothing on null.
     */
    private fun stopSctx() {
        finishJob?.cancel()
        if (sctxStarted) HLSCTXPassengerManager.stop()
        sctxStarted = false
        // Reset so that the next session refreshes the info window again.
        driverPositionIsLost.set(false)
        driverRoutePolyline?.remove()
        driverRoutePolyline = null
    }

    /**
     * One instance serves every session, and both callbacks pass this fragment on to the handler
     * functions.
     */
    private val sctxCallback = object : HLSCTXPaxCallback {
        override fun onETAChanged(eta: HLSCTXETAModel) = updateEta(this@VehiclePaxOrderDetailsMapFragment, eta)

        override fun onError(errorCode: Int) = onHlError(this@VehiclePaxOrderDetailsMapFragment, errorCode)
    }

    /**
     * A new option object is built for each start. The margins and the adapter are read from the
     * fields whenever the manager asks for them.
     */
    private fun sctxOption() = object : HLSCTXPaxOption {
        override fun carIcon() = CarBitmapDescriptor()
        override fun startWayPointIcon() = WaypointStartBitmapDescriptorProvider()
        override fun endWayPointIcon() = WaypointEndBitmapDescriptorProvider()
        override fun walkRouteIcon() = WalkBitmapDescriptorProvider()
        override fun infoWindowAdapter() = infoWindowAdapter
        override fun routeMarginLeft() = padding?.left
        override fun routeMarginRight() = padding?.right
        override fun routeMarginTop() = padding?.top
        override fun routeMarginBottom() = padding?.bottom
        override fun walkRouteLineEnabled() = true
        override fun trafficDisplayOption() = object : HLSCTXTrafficDisplayOption {
            // The default route uses the same icon as smooth traffic.
            override fun defaultRouteIcon() = SmoothTrafficBitmapDescriptor()
            override fun smoothTrafficIcon() = SmoothTrafficBitmapDescriptor()
            override fun slowTrafficIcon() = SlowTrafficBitmapDescriptor()
            override fun jamTrafficIcon() = JamTrafficBitmapDescriptor()
            override fun veryJamTrafficIcon() = VeryJamTrafficBitmapDescriptor()
            override fun unknownTrafficIcon() = UnknownTrafficBitmapDescriptor()
        }
    }

    /** The info window's state for the order's status (see [VehiclePaxInfoWindowAdapter]). */
    fun getOrderStatusCode(): Int = when (orderViewModel.orderEntityLiveData.value?.hlsctxPaxOrderEntity?.paxOrderInfo?.orderStatus) {
        "PICKUP_PASSENGER" -> VehiclePaxInfoWindowAdapter.STATUS_PICKUP
        "WAITING_PASSENGER" -> VehiclePaxInfoWindowAdapter.STATUS_WAITING
        "SEND_PASSENGER" -> VehiclePaxInfoWindowAdapter.STATUS_SENDING
        else -> VehiclePaxInfoWindowAdapter.STATUS_NONE
    }

    /**
     * Null when no session has created an adapter, or when the adapter is another type.
     */
    fun forwardInfoWindowAdapter(): VehiclePaxInfoWindowAdapter? = infoWindowAdapter as? VehiclePaxInfoWindowAdapter

    /**
     * Returns the field itself, so a caller that sets it changes what showOrder sees.
     */
    fun forwardDriverPositionIsLost(): AtomicBoolean = driverPositionIsLost

    /** The driver's remaining time and distance; -1 while the driver waits for the passenger. */
    fun forwardEtaInfoLiveData(): MutableLiveData<HLSCTXETAModel> = etaInfoLiveData

    /**
     * A new descriptor on each call.
     */
    fun forwardTrackIcon(): BitmapDescriptor = TrackBitmapDescriptor()

    /**
     * Only stored here for outside tasks; nothing in this class reads it.
     */
    fun isDriverTrackShown(): Boolean = driverTrackShown

    fun setDriverTrackShown(shown: Boolean) {
        driverTrackShown = shown
    }

    fun getUbtUtil(): VehiclePaxOrderUbt = VehiclePaxOrderUbt

    private fun drawDriverRoute(points: List<HLLatLonPoint>) {
        driverRoutePolyline?.remove()
        // An empty point list, or no view, leaves no line at all. For example, a track query that
        // returns 0 points clears a route drawn earlier.
        driverRoutePolyline = if (points.isEmpty() || view == null) null else mapView.map?.addPolyline(buildPolylineOptions(points, this))
    }

    companion object {
        /**
         * Needs the fragment to be attached, since requireContext throws otherwise.
         */
        private fun app(fragment: VehiclePaxOrderDetailsMapFragment) = fragment.requireContext().applicationContext as Application

        suspend fun forwardAddDriverTrackById(fragment: VehiclePaxOrderDetailsMapFragment, trackId: String, bizType: String, scene: String) {
            // Replaces the route line with the recorded track of the given id.
            fragment.drawDriverRoute(MapUtils.queryTrackById(app(fragment), bizType, scene, trackId).track)
        }

        suspend fun forwardAddDriverTrackLine(fragment: VehiclePaxOrderDetailsMapFragment, driverOrderId: String, paxOrderId: String, bizType: String, scene: String) {
            // Replaces the route line with the track of the given driver and passenger orders.
            fragment.drawDriverRoute(MapUtils.queryDriverTrack(app(fragment), driverOrderId, paxOrderId, bizType, scene).track)
        }

        suspend fun forwardAddDriverRouteLine(fragment: VehiclePaxOrderDetailsMapFragment, start: LatLng, end: LatLng, startPoiId: String, endPoiId: String) {
            val path = MapUtils.queryDrivePath(app(fragment), VehicleLatLng(start.latitude, start.longitude, startPoiId),
                VehicleLatLng(end.latitude, end.longitude, endPoiId), null).drivePath.firstOrNull()
            // Only the first planned path is used, with every step's polyline points joined in
            // order. No path gives an empty list, which clears the line.
            fragment.drawDriverRoute(path?.steps.orEmpty().flatMap { it.polyline }.map { HLLatLonPoint(it.latitude, it.longitude) })
        }

        fun getDriverRoutePolyline(fragment: VehiclePaxOrderDetailsMapFragment): Polyline? = fragment.driverRoutePolyline

        fun forwardAnimateCameraToBounds(fragment: VehiclePaxOrderDetailsMapFragment, aMap: AMap, points: List<LatLng>) {
            val bounds = LatLngBounds.builder().apply { points.forEach { include(it) } }.build()
            val p = fragment.padding ?: IVehicleMap.Padding()
            // AMap's newLatLngBoundsRect takes its padding as left, right, top, bottom.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, p.left, p.right, p.top, p.bottom))
        }

        /** The map centre that puts [latLng] in the middle of the part of the map the padding leaves free. */
        fun getAdjustedCenter(fragment: VehiclePaxOrderDetailsMapFragment, latLng: LatLng): LatLng {
            val p = fragment.padding ?: return latLng
            val projection = fragment.mapView.map?.projection ?: return latLng
            val point: Point = projection.toScreenLocation(latLng) ?: return latLng
            // Example: top 200 and bottom 600 move the point 200 px down on the screen. Centring
            // the map on the result puts latLng 200 px above the view's middle, which is the
            // middle of the free band. An odd difference is rounded toward zero.
            point.offset((p.right - p.left) / 2, (p.bottom - p.top) / 2)
            return projection.fromScreenLocation(point) ?: latLng
        }
    }
}
