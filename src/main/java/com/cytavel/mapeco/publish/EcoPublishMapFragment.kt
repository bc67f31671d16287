/*
 * Shows a trip's start and end points, their bubble labels and a driving route on a map, driven by
 * LiveData in EcoPublishMapVm. Observers bound in onViewCreated react as follows: start or end
 * changes run a delayed showEndpoints, keyword changes force a route redraw, arrive-time changes
 * replace the bubbles, and padding changes re-zoom the camera. Marker references and the
 * poiMarkers, overlays and routeMarkers lists are shared state, emptied by clearPoiMarkers,
 * clearRouteArtifacts and onDestroy. drawRoute publishes its overlay to overlayLiveData, and the
 * padding observer reads it back for its zoom points.
 */
package com.cytavel.mapeco.publish

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cytavel.majia.R
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.lbs.VehicleLocSync
import com.cytavel.mapeco.EcoVmFactory
import com.cytavel.mapeco.publish.vm.EcoPublishMapVm
import com.cytavel.mapeco.publish.vm.IEcoPublishMap
import com.cytavel.mapeco.ubt.EcoMapUbt
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.route.IVehicleOverlay
import com.cytavel.vehiclemap.component.route.VehicleRouteOptions
import com.cytavel.mapcommon.ui.route.RouteFactoryGD
import com.cytavel.mapcommon.util.onClick
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.LinkedList
import kotlin.coroutines.resume
import kotlin.math.roundToInt

class EcoPublishMapFragment : VehicleMapFragment() {

    /**
     * Built on first read of mapVm, with the fragment as owner and a factory that receives
     * mapDelegate.
     */
    private val mapVmLazy = lazy {
        ViewModelProviders.of(this, EcoVmFactory(mapDelegate))[EcoPublishMapVm::class.java]
    }

    /**
     * Built once and reused by every drawRoute call; its texture is recycled in onDestroy.
     */
    private val driveRouteOptionsLazy = lazy {
        RouteFactoryGD.createRouteOptions(RouteFactoryGD.STYLE_BASIC)
    }

    private val mapVm: EcoPublishMapVm
        get() = mapVmLazy.value

    private val driveRouteOptions: VehicleRouteOptions
        get() = driveRouteOptionsLazy.value

    /**
     * The start and end bubbles are also held in poiMarkers, while the two point markers below are
     * kept outside it and reused by updateEndpointMarkers.
     */
    private var startMarker: IVehicleMarker? = null
    private var endMarker: IVehicleMarker? = null
    private var startPointMarker: IVehicleMarker? = null
    private var endPointMarker: IVehicleMarker? = null
    private val poiMarkers = arrayListOf<IVehicleMarker>()
    private val overlays = arrayListOf<IVehicleOverlay?>()
    private val routeMarkers = arrayListOf<IVehicleMarker?>()
    /**
     * Pending showEndpoints launch shared by the start and end observers; each change cancels the
     * previous one, so changes less than 50 ms apart produce one redraw.
     */
    private var launchJob: Job? = null
    /**
     * Cancelled at each drawRoute so only the latest route request publishes an overlay.
     */
    private var drawRouteJob: Job? = null

    /**
     * Receives (distance in metres, distance text) and (duration in seconds, duration text) each
     * time a route label is formatted.
     */
    var distanceTimeCallback: ((Pair<Number, String>, Pair<Number, String>) -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindObservers()
    }

    override fun onBindMap() {
        // do nothing
    }

    /**
     * Writing the current padding back notifies the padding observer, which re-zooms to the
     * current points; a null padding does nothing.
     */
    override fun onLoopTick() {
        mapVm.mapPaddingLiveData.value?.let {
            mapVm.mapPaddingLiveData.value = it
        }
    }

    /**
     * Removes point markers, bubbles, route markers and overlays from the map before dropping
     * them.
     */
    override fun onDestroy() {
        super.onDestroy()
        driveRouteOptions.texture?.recycle()
        startPointMarker?.remove()
        endPointMarker?.remove()
        startPointMarker = null
        endPointMarker = null
        clearPoiMarkers()
        clearRouteArtifacts()
    }

    @Deprecated("", replaceWith = ReplaceWith("{@link #getMapDelegateSuspend()}"))
    fun getPublishMap(): IEcoPublishMap {
        return mapVm
    }

    suspend fun getMapDelegateSuspend(): IEcoPublishMap {
        // The caller stays suspended until the fragment reaches RESUMED, then receives the view
        // model.
        return suspendCancellableCoroutine { cancellableContinuation ->
            lifecycleScope.launchWhenResumed {
                cancellableContinuation.resume(mapVm)
            }
        }
    }

    private fun bindObservers() {
        // Any keyword change redraws the route, even when an overlay already exists.
        mapVm.searchKeywordLiveData.observe(viewLifecycleOwner) {
            refreshRoute(true)
        }
        mapVm.startPoiLiveData.observe(viewLifecycleOwner) { startPoi ->
            launchJob?.cancel()
            // The 50 ms delay and the cancel above merge a start and end change made together into
            // one showEndpoints call.
            launchJob = lifecycleScope.launchWhenResumed {
                delay(50)
                showEndpoints()
            }
            // 同步起点变化
            VehicleLocSync.updatePoi("", startPoi)

            context?.applicationContext?.let { applicationContext ->
                val intent = Intent("HL_ACTION_START_LOCATION_CHANGE").apply {
                    putExtra("HL_START_LOCATION_EXTRA_KEY", startPoi)
                }
                // Local broadcast of the new start POI to in-process receivers registered for this
                // action.
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }
        }

        mapVm.endPoiLiveData.observe(viewLifecycleOwner) {
            launchJob?.cancel()
            launchJob = lifecycleScope.launchWhenResumed {
                delay(50)
                showEndpoints()
            }
        }

        // In the pair, first holds the end bubble text and second holds the start bubble text; an
        // empty text falls back to the plain type 6 bubble. Example: ("x", "") gives a type 9 end
        // bubble labelled x and a plain start bubble.
        mapVm.planArriveTimeLiveData.observe(viewLifecycleOwner) { arrive ->
            val start = mapVm.startLatLng
            val end = mapVm.endLatLng
            val isForeign = isCityChanged(mapVm.startPoiOrDefault, mapVm.endPoiOrDefault)

            fun updateBubbleMarkers(newContent: android.util.Pair<String, String>) {
                val startContent = newContent.second
                if (startContent.isNotEmpty()) {
                    // The old bubble is removed from the map and from poiMarkers first, so
                    // poiMarkers holds at most one start bubble.
                    startMarker?.let {
                        it.remove()
                        poiMarkers.remove(it)
                    }
                    val startBubble = mapVm.mapDelegate.markerFactory.createMarker(
                            7,
                            mapVm.startPoiOrDefault,
                            isForeign,
                            Bundle().apply { putString("arg1", startContent) }
                    ).setPosition(start.toLatLng())
                    poiMarkers.add(startBubble)
                    startMarker = startBubble
                    startBubble.onClick(vehicleMap) {
                        mapVm.startMarkerLiveData.value = mapVm.startPoiOrDefault
                        mapVm.startMarkerLiveData.value?.let { poi ->
                            val title = if (poi.shortAddr == poi.longAddr) poi.shortAddr else ""
                            EcoMapUbt.startBubbleClick(poi, 2, 3, title)
                        }
                    }
                } else {
                    addStartBubble(start, isForeign)
                }
                val endContent = newContent.first
                if (endContent.isNotEmpty()) {
                    endMarker?.let {
                        it.remove()
                        poiMarkers.remove(it)
                    }
                    val endBubble = mapVm.mapDelegate.markerFactory.createMarker(
                            9,
                            mapVm.endPoiOrDefault,
                            isForeign,
                            Bundle().apply { putString("arg1", endContent) }
                    ).setPosition(end.toLatLng())
                    poiMarkers.add(endBubble)
                    endMarker = endBubble
                    endBubble.onClick(vehicleMap) {
                        mapVm.endMarkerLiveData.value = mapVm.endPoiOrDefault
                        mapVm.endMarkerLiveData.value?.let { poi ->
                            EcoMapUbt.endBubbleClick(poi)
                        }
                    }
                } else {
                    addEndBubble(end, isForeign)
                }
            }

            updateBubbleMarkers(arrive)
        }

        // If either endpoint has a zero lat or lng, the list stays empty; otherwise it is start,
        // the overlay's points if any, then end, e.g. 3 route points give 5 zoom points.
        mapVm.mapPaddingLiveData.observe(viewLifecycleOwner) { padding ->
            val latLngs = LinkedList<VehicleLatLng>()
            if (mapVm.startLatLng.let { it.lat == 0.0 || it.lng == 0.0 } || mapVm.endLatLng.let { it.lat == 0.0 || it.lng == 0.0 }) {
            } else {
                latLngs.add(mapVm.startLatLng)
                mapVm.overlayLiveData.value?.getPoints()?.let {
                    latLngs.addAll(it)
                }
                latLngs.add(mapVm.endLatLng)
            }
            zoomToLatLngs(latLngs)
        }
    }

    private fun isCityChanged(startPoi: VehiclePoi?, endPoi: VehiclePoi?): Boolean {
        // A null POI on either side counts as the same city.
        return if (startPoi == null || endPoi == null) false else {
            startPoi.cityCode != endPoi.cityCode
        }
    }

    fun refreshRoute(isForce: Boolean = false) {
        lifecycleScope.launchWhenResumed {
            val value = mapVm.overlayLiveData.value
            // When not forced and an overlay exists, reassigning the same value only notifies
            // observers, with no new route request.
            if (!isForce && value != null) {
                mapVm.overlayLiveData.value = value
            } else {
                // A zero lat or lon on either POI means no route is drawn.
                val isStartLatLngValid = mapVm.startPoiOrDefault.lat != 0.0 && mapVm.startPoiOrDefault.lon != 0.0
                val isEndLatLngValid = mapVm.endPoiOrDefault.lat != 0.0 && mapVm.endPoiOrDefault.lon != 0.0
                if (isStartLatLngValid && isEndLatLngValid) {
                    drawRoute()
                }
            }
        }
    }

    // 只显示起终点标记并按起终点缩放，不画路线
    private fun showEndpoints() {
        // Runs only when all four coordinates are non-zero; otherwise the map is left as it was.
        if (mapVm.startPoiOrDefault.lat != 0.0 && mapVm.startPoiOrDefault.lon != 0.0 && mapVm.endPoiOrDefault.lat != 0.0 && mapVm.endPoiOrDefault.lon != 0.0) {
            clearRouteArtifacts()
            // Cleared so the padding observer zooms to the two endpoints only, not to a stale
            // route.
            mapVm.overlayLiveData.value = null
            updateEndpointMarkers()
            val latLngs = LinkedList<VehicleLatLng>()
            latLngs.add(mapVm.startLatLng)
            latLngs.add(mapVm.endLatLng)
            zoomToLatLngs(latLngs)
        }
    }

    private fun clearPoiMarkers() {
        // startMarker and endMarker still reference these removed markers; the next addStartBubble
        // or addEndBubble call removes them again before replacing them.
        poiMarkers.forEach { it.remove() }
        poiMarkers.clear()
    }

    private fun clearRouteArtifacts() {
        routeMarkers.forEach { marker -> marker?.remove() }
        routeMarkers.clear()
        overlays.forEach { overlay -> overlay?.remove() }
        overlays.clear()
    }

    private fun formatOverlayLabel(overlay: IVehicleOverlay): String {
        val distance = overlay.distanceAndDuration().first.toFloat()
        val time = overlay.distanceAndDuration().second.toLong()
        // Under 1000 m the raw metres are shown with no unit; 12345 gives "12.3公里".
        val distanceString = if (distance < 1000) "${distance.roundToInt()}" else String.format("%.1f公里", distance / 1000)
        // In seconds: 45 or 60 gives "", 600 gives "10分钟", and 3900 gives "1小时5分钟".
        val timeString = if (time < 3600) {
            if (time > 60) {
                "${time / 60}分钟"
            } else {
                ""
            }
        } else {
            "${time / 3600}小时${time % 3600 / 60}分钟"
        }
        // Called as a side effect each time a label is built, before the string resource is
        // filled.
        distanceTimeCallback?.invoke(distance to distanceString, time to timeString)
        return getString(R.string.map_distance_and_time, distanceString, timeString)
    }

    private fun updateEndpointMarkers() {
        val start = mapVm.startLatLng
        val end = mapVm.endLatLng
        val isForeign = isCityChanged(mapVm.startPoiOrDefault, mapVm.endPoiOrDefault)
        val sp = startPointMarker
        // Point markers (types 2 and 3) are created once and only moved afterwards, while both
        // bubbles are recreated each call.
        if (sp == null) {
            startPointMarker = mapVm.mapDelegate.markerFactory.createMarker(
                2
            ).setPosition(start.toLatLng())
        } else {
            sp.position = start
        }
        val ep = endPointMarker
        if (ep == null) {
            endPointMarker = mapVm.mapDelegate.markerFactory.createMarker(3).setPosition(end.toLatLng())
        } else {
            ep.position = end
        }
        addStartBubble(start, isForeign)
        addEndBubble(end, isForeign)
    }

    private fun addStartBubble(start: VehicleLatLng, isForeign: Boolean) {
        // Replaces any existing start bubble by removing it from the map and poiMarkers, then
        // creates a type 6 bubble for the start POI with a click handler.
        startMarker?.let {
            it.remove()
            poiMarkers.remove(it)
        }
        startMarker = null
        val marker = mapVm.mapDelegate.markerFactory.createMarker(
                6, mapVm.startPoiOrDefault, isForeign
        ).setPosition(start.toLatLng())
        poiMarkers.add(marker)
        startMarker = marker
        marker.onClick(vehicleMap) {
            // A click first publishes the start POI to startMarkerLiveData, then reports it.
            mapVm.startMarkerLiveData.value = mapVm.startPoiOrDefault
            mapVm.startMarkerLiveData.value?.let { poi ->
                val title = if (poi.shortAddr == poi.longAddr) poi.shortAddr else ""
                EcoMapUbt.startBubbleClick(poi, 2, 3, title)
            }
        }
    }

    private fun addEndBubble(end: VehicleLatLng, isForeign: Boolean) {
        // Same replacement as addStartBubble, for the end POI.
        endMarker?.let {
            it.remove()
            poiMarkers.remove(it)
        }
        endMarker = null
        val marker = mapVm.mapDelegate.markerFactory.createMarker(
                6, mapVm.endPoiOrDefault, isForeign
        ).setPosition(end.toLatLng())
        poiMarkers.add(marker)
        endMarker = marker
        marker.onClick(vehicleMap) {
            mapVm.endMarkerLiveData.value = mapVm.endPoiOrDefault
            mapVm.endMarkerLiveData.value?.let { poi ->
                EcoMapUbt.endBubbleClick(poi)
            }
        }
    }

    private fun zoomToLatLngs(latLngList: List<VehicleLatLng>) {
        // Stops the pending loop runnable first, then zooms once resumed, using the padding
        // current at that moment.
        loopHandler.removeCallbacks(loopRunnable)
        lifecycleScope.launchWhenResumed {
            mapDelegate.vehicleMap.zoomIntoArea(
                    mapVm.mapPaddingLiveData.value,
                    *latLngList.toTypedArray()
            )
        }
    }

    private fun drawRoute() {
        // Old overlays and labels go first; the camera then fits the two endpoints right away,
        // before the route arrives.
        clearRouteArtifacts()

        // 先按起终点缩放
        val latLngs = LinkedList<VehicleLatLng>()
        latLngs.add(mapVm.startLatLng)
        latLngs.add(mapVm.endLatLng)

        zoomToLatLngs(latLngs)

        drawRouteJob?.cancel()
        // Uses launch rather than launchWhenResumed, so the drawing call can run while the
        // fragment is not resumed.
        drawRouteJob = lifecycleScope.launch {
            val overlay = mapDelegate.route.drawDriveRouteUsual(
                mapVm.startLatLng, mapVm.endLatLng, driveRouteOptions
            ) ?: return@launch

            val latLngListFast = LinkedList<VehicleLatLng>()
            latLngListFast.add(mapVm.startLatLng)
            overlay.getPoints(true)?.let {
                latLngListFast.addAll(it)
            }
            latLngListFast.add(mapVm.endLatLng)
            // The second zoom fits the whole route path between the endpoints.
            zoomToLatLngs(latLngListFast)

            overlays.add(overlay)
            mapVm.overlayLiveData.value = overlay

            // The type 4 label sits at the endpoint with the larger longitude, e.g. start lon
            // 121.5 and end lon 121.3 place it at the start.
            routeMarkers.add(
                    mapVm.mapDelegate.markerFactory.createMarker(
                            4,
                            extData = Bundle().apply { putString("arg1", formatOverlayLabel(overlay)) }
                    ).setPosition((if (mapVm.startPoiOrDefault.lon > mapVm.endPoiOrDefault.lon) mapVm.startLatLng else mapVm.endLatLng).toLatLng())
            )
        }
    }
}
