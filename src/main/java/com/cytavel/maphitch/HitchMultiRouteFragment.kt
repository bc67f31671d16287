/*
 * Draws several candidate routes on the map, each stored under its path key, and marks the trip's
 * start and end points. Unselected routes get a thin light-blue overlay, and the selected route
 * gets a wider textured overlay drawn on top. drawMultiRoute sends each path to either selectRoute
 * or addRouteOverlay according to the caller's predicate. Overlays are built once per key and
 * afterwards only shown or hidden. setStartAndEndPoi stores the endpoints and places pins and
 * bubbles, and zoomIntoRoute later uses the bubble sizes to pad the camera.
 */
package com.cytavel.maphitch

import android.graphics.Color
import android.util.ArrayMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.cytavel.mapcommon.base.VehicleMapFragment
import com.cytavel.mapcommon.ui.marker.VStationEndBubbleBuilder
import com.cytavel.mapcommon.ui.marker.VStationStartBubbleBuilder
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.VehiclePoi

class HitchMultiRouteFragment : VehicleMapFragment(), IHitchMultiRoute
{
    private var startPoi: VehiclePoi? = null
    private var endPoi: VehiclePoi? = null

    private var startMarker: IVehicleMarker? = null
    private var startBubbleMarker: IVehicleMarker? = null

    private var endMarker: IVehicleMarker? = null
    private var endBubbleMarker: IVehicleMarker? = null

    // Key of the most recently selected path, so that selectRoute can hide that highlight before
    // showing another one.
    private var selectedPathKey: String? = null

    // Base overlays keyed by path key; an existing entry is made visible again instead of being
    // rebuilt.
    private val routeOverlays = ArrayMap<String, IVehicleRouteOverlay>(10)
    // Highlight overlays kept apart from routeOverlays, so a selected path has both a base overlay
    // and a highlight on top of it.
    private val selectedRouteOverlays = ArrayMap<String, IVehicleRouteOverlay>(10)

    override fun onBindMap()
    {
    }

    //-------------------------------------------------------------------
    //
    //   IHitchMultiRoute
    //
    //-------------------------------------------------------------------

    private fun addRouteOverlay(path: HitchDrivePath)
    {
        // A path without a key is skipped, because every overlay is stored and found by its key.
        val pathKey = path.key ?: return

        // hide selected
        selectedRouteOverlays[pathKey]?.setVisible(false)

        // CASE1: create if not exist
        if (!routeOverlays.containsKey(pathKey))
        {
            // Width 22 with a flat colour, which is narrower than the selected overlay's width of
            // 40.
            val overlay = VehicleRouteOverlayHB.Builder()
                .setMap(vehicleMap)
                .setPath(path)
                .setWidth(22.0f)
                .setColor(Color.parseColor("#BAE5FF"))
                .build()
            overlay.show()
            routeOverlays[pathKey] = overlay
            return
        }

        // CASE2: set visible if exist
        routeOverlays[pathKey]?.setVisible(true)
    }

    // Example: select A, then B. A's highlight is hidden, B's base overlay is made to exist and be
    // visible, selectedPathKey becomes B, and B's highlight is built on its first selection and
    // reused after that.
    private fun selectRoute(path: HitchDrivePath)
    {
        val pathKey = path.key ?: return

        // hide last
        selectedRouteOverlays[selectedPathKey]?.setVisible(false)
        val overlay = routeOverlays[pathKey]
        if (overlay == null)
        {
            addRouteOverlay(path)
        }
        else
        {
            overlay.setVisible(true)
        }
        // Recorded before the highlight branch so that the early return in CASE1 still keeps it.
        selectedPathKey = pathKey

        // CASE1: set visible if exist
        if (selectedRouteOverlays.containsKey(pathKey))
        {
            selectedRouteOverlays[pathKey]?.setVisible(true)
            return
        }

        // CASE2: create if not exist
        val selectedOverlay = VehicleRouteOverlayHB.Builder()
            .setMap(vehicleMap)
            .setPath(path)
            .setWidth(40.0f)
            .setOffset(-10.0f)
            .setTexture(BitmapDescriptorFactory.fromResource(com.cytavel.majia.R.drawable.map_route_blue))
            .build()
        selectedOverlay.show()
        selectedRouteOverlays[pathKey] = selectedOverlay
    }

    // A null list draws nothing, and a null predicate treats every path as unselected. If several
    // paths match, the last one stays highlighted, because each selectRoute call hides the
    // previous highlight.
    override suspend fun drawMultiRoute(
        paths: List<HitchDrivePath>?,
        isSelected: ((HitchDrivePath) -> Boolean)?
    )
    {
        paths ?: return

        paths.forEach { path ->
            if (true == isSelected?.invoke(path)) selectRoute(path)
            else addRouteOverlay(path)
        }
    }

    // Removes and forgets every route overlay but leaves selectedPathKey and the markers
    // untouched; clearRoutes handles the markers.
    override suspend fun clearMultiRoute()
    {
        routeOverlays.values.forEach { it?.remove() }
        routeOverlays.clear()
        selectedRouteOverlays.values.forEach { it?.remove() }
        selectedRouteOverlays.clear()
    }

    // The single path is drawn as the selected one, with its base overlay and highlight.
    override fun drawSingleRoute(path: HitchDrivePath)
    {
        selectRoute(path)
    }

    // Stops without zooming if either stored POI is missing. Example: start longitude 121 and end
    // longitude 120, start bubble 200 wide and 80 high, end bubble 160 wide, caller padding 20 on
    // each side. The result is left 80+20=100, right 100+20=120, top 100, bottom 20.
    override fun zoomIntoRoute(padding: IVehicleMap.Padding?)
    {
        val startLatLng = VehicleLatLng.fromPoi(startPoi) ?: return
        val endLatLng = VehicleLatLng.fromPoi(endPoi) ?: return

        val bottom = startBubbleMarker?.height ?: 0
        val (left, right) =
            if (startLatLng.lng > endLatLng.lng)
            {
                val l = (endBubbleMarker?.width ?: 0) / 2
                val r = (startBubbleMarker?.width ?: 0) / 2 + 0
                l to r
            }
            else
            {
                val l = (startBubbleMarker?.width ?: 0) / 2
                val r = (endBubbleMarker?.width ?: 0) / 2 + 0
                l to r
            }

        val newPadding = IVehicleMap.Padding(
            left = left + (padding?.left ?: 0),
            top = bottom + (padding?.top ?: 0),
            right = right + (padding?.right ?: 0),
            bottom = 0 + (padding?.bottom ?: 0)
        )
        vehicleMap.zoomIntoArea(newPadding, startLatLng, endLatLng)
    }

    // The POIs are stored before any conversion, so zoomIntoRoute can use them even when no marker
    // gets placed. If start cannot be converted, nothing is placed; if only end fails, just the
    // start pin and bubble appear.
    override fun setStartAndEndPoi(start: VehiclePoi, end: VehiclePoi)
    {
        this.startPoi = start
        this.endPoi = end
        // Both bubbles are flagged cross-city when the two city codes differ.
        val isCrossCity = start.cityCode != end.cityCode

        // CASE1: create start marker
        val sLatLng = VehicleLatLng.toLatLng(start) ?: return
        this.startMarker = this.mapDelegate.markerFactory
            .createMarker(2)
            .setPosition(sLatLng)

        // CASE2: create start bubble
        this.startBubbleMarker = VStationStartBubbleBuilder()
            .apply {
                setPoi(start)
                setCrossCity(isCrossCity)
            }
            .build(this.mapDelegate.vehicleMap as VehicleMapGD)
            .setPosition(sLatLng)

        // CASE3: create end marker
        val eLatLng = VehicleLatLng.toLatLng(end) ?: return
        this.endMarker = this.mapDelegate.markerFactory
            .createMarker(3)
            .setPosition(eLatLng)

        // CASE4: create end bubble
        this.endBubbleMarker = VStationEndBubbleBuilder()
            .apply {
                setPoi(end)
                setCrossCity(isCrossCity)
            }
            .build(this.mapDelegate.vehicleMap as VehicleMapGD)
            .setPosition(eLatLng)
    }

    // Removes the four markers but keeps the POIs and the route overlays, which are cleared only
    // by clearMultiRoute.
    override fun clearRoutes()
    {
        this.startMarker?.remove()
        this.startBubbleMarker?.remove()

        this.endMarker?.remove()
        this.endBubbleMarker?.remove()
    }
}
