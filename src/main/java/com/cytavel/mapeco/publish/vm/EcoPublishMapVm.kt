/*
 * Holds the map state for a publish screen in LiveData: start and end POI, search keyword, planned
 * arrival time, marker POIs and map padding. Setters write these values, and the screen observes
 * them through the read-only getters. Route planning reads the current start and end POIs, falls
 * back to empty defaults, and hands them to the delegate's planner. Padding goes through
 * setMapPadding, which keeps the unwidened base so that later route adjustments reuse it.
 */
package com.cytavel.mapeco.publish.vm

import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.route.IVehicleOverlay
import com.cytavel.vehiclemap.util.dpToPx

class EcoPublishMapVm(deleggate: IVehicleMapDelegate) : ViewModel(), IEcoPublishMap {

    /**
     * A var, so the delegate that queryRoute plans with can be replaced after construction.
     */
    var mapDelegate = deleggate

    /**
     * Observers attach through observeRoute; this class never posts to it itself.
     */
    val overlayLiveData = MutableLiveData<IVehicleOverlay>()

    /**
     * Null until the first setMapPadding call; it then holds the padding exactly as passed, before
     * the right edge is widened.
     */
    private var basePadding: IVehicleMap.Padding? = null

    /**
     * Suspends in the delegate's planner; with no POI set, both ends come from a default
     * VehiclePoi's coordinates.
     */
    override suspend fun queryRoute(): IVehicleOverlay? {
        return mapDelegate.route.planRoute(startLatLng, endLatLng, null)
    }

    override fun setPlanArriveTime(planArriveTime: Pair<String, String>) {
        // Uses setValue, so LiveData requires this call on the main thread, as with the POI and
        // keyword setters.
        this.planArriveTime.value = planArriveTime
    }

    override fun observeRoute(lifecycleOwner: LifecycleOwner, observer: Observer<IVehicleOverlay>) {
        overlayLiveData.observe(lifecycleOwner, observer)
    }

    /**
     * The start and end arguments are not read; the result depends only on the stored base
     * padding.
     */
    override fun adjustPaddingForRoute(start: VehicleLatLng, end: VehicleLatLng) {
        // The base is the padding last given to setMapPadding, else the initial padding below.
        // setMapPadding widens its right edge once per call, so the right edge does not grow.
        val padding = basePadding ?: IVehicleMap.Padding(
            100.dpToPx(),
            130.dpToPx(),
            100.dpToPx(),
            280.dpToPx()
        )

        setMapPadding(padding)
    }

    /**
     * Example: a base right edge of 100dp is posted as 150dp, and a later adjustPaddingForRoute
     * posts 150dp again. postValue may be called from any thread, and only the last of several
     * quick posts reaches observers.
     */
    override fun setMapPadding(padding: IVehicleMap.Padding) {
        basePadding = padding
        mapPadding.postValue(
            IVehicleMap.Padding(
                padding.left,
                padding.top,
                padding.right + 50.dpToPx(),
                padding.bottom
            )
        )
    }

    override fun setStartPoi(start: VehiclePoi) {
        startPoi.value = start
    }

    override fun setSearchKeyword(keyword: String?) {
        searchKeyword.value = keyword
    }

    override fun setEndPoi(end: VehiclePoi) {
        endPoi.value = end
    }

    val mapPaddingLiveData get() = mapPadding
    val startPoiLiveData get() = startPoi
    val endPoiLiveData get() = endPoi
    val searchKeywordLiveData get() = searchKeyword
    val planArriveTimeLiveData get() = planArriveTime
    val startMarkerLiveData get() = startPoiMarker
    val endMarkerLiveData get() = endPoiMarker

    /**
     * Each read builds a new default when no POI is set, and that default is not written back to
     * the LiveData.
     */
    val startPoiOrDefault get() = startPoi.value ?: VehiclePoi()
    val endPoiOrDefault get() = endPoi.value ?: VehiclePoi()

    val startLatLng: VehicleLatLng
        get() = VehicleLatLng(startPoiOrDefault.lat, startPoiOrDefault.lon, startPoiOrDefault.poiId)

    val endLatLng: VehicleLatLng
        get() = VehicleLatLng(endPoiOrDefault.lat, endPoiOrDefault.lon, endPoiOrDefault.poiId)

    fun getSearchKeyword() = searchKeyword.value

    /**
     * Hands out the mutable LiveData itself, so callers can write marker state directly.
     */
    override fun getStartMarkerState(): MutableLiveData<VehiclePoi> {
        return startPoiMarker
    }

    override fun getEndMarkerState(): MutableLiveData<VehiclePoi> {
        return endPoiMarker
    }

    /**
     * Starts with the same default as the fallback in adjustPaddingForRoute, so a new observer
     * gets a padding value at once.
     */
    private val mapPadding = MutableLiveData<IVehicleMap.Padding>().apply {
        value = IVehicleMap.Padding(100.dpToPx(), 130.dpToPx(), 100.dpToPx(), 280.dpToPx())
    }
    /**
     * The POI, keyword, arrival-time and marker holders stay empty until their setters run.
     */
    private val startPoi = MutableLiveData<VehiclePoi>()
    private val endPoi = MutableLiveData<VehiclePoi>()
    private val searchKeyword = MutableLiveData<String?>()
    private val planArriveTime = MutableLiveData<Pair<String, String>>()
    private val startPoiMarker = MutableLiveData<VehiclePoi>()
    private val endPoiMarker = MutableLiveData<VehiclePoi>()
}
