/*
 * Drives the pickup-spot status as the map camera moves. initRecommendSpot must run first: it
 * builds the SDK spot layer and, once per instance, starts observing the map's camera data. While
 * the camera moves, any pending request is cancelled and moving or zooming is reported. Once it
 * stops, moved or zoomed is reported and, if the config allows, a spot is requested after the
 * recommend interval. The request reverse-geocodes the centre into one VehiclePoi, which becomes
 * both the only entry of spots and the selected poi. All LiveData writes use setValue, so calls
 * must come from the main thread.
 */
package com.cytavel.vehiclemap.component.poi

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.amap.pickupspot.AreaInfo
import com.amap.pickupspot.RecommendSpotManager
import com.amap.pickupspot.RecommendSpotOptions
import com.cytavel.map.manager.HLGDReGeoManager
import com.cytavel.map.model.base.HLLatLonPoint
import com.cytavel.map.model.regeo.HLReGeoCodeQuery
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.VehicleMapGD
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus
import com.cytavel.vehiclemap.util.appContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * AMap reverse geocoding of the map centre, and the pickup-spot state the map screens observe:
 * a finished move of the map (after the recommend interval) asks for the spot at the new
 * centre, a move in progress shows as moving or zooming.
 */
open class VehicleGeocodeGD(
    private val lifecycleOwner: LifecycleOwner,
    private val vehicleMapGD: VehicleMapGD,
    private val mapBusiness: Int = -1
) : IVehicleGeocode {

    /**
     * Starts idle. A drag that ends with a lookup runs MAP_MOVING, MAP_MOVED, RECOMMEND_LOADING,
     * then LOAD_SUCCESS or LOAD_FAIL.
     */
    private val status = MutableLiveData(RecommendSpotStatus.STATUS_IDLE)
    private val spotLoading = MutableLiveData(false)
    private val selectedPoi = MutableLiveData<VehiclePoi>()
    private val areaInfos = MutableLiveData<List<AreaInfo>>()
    private val currentArea = MutableLiveData<AreaInfo>()

    /** The spots of the last request, looked up by selectPoi(poiId). */
    private val spots = ArrayList<VehiclePoi>()
    /**
     * Milliseconds to wait before a spot lookup; 0 or less looks up at once.
     */
    private var recommendInterval = 0L
    private var config = VehicleRecommendConfig()
    /**
     * Set by pauseRecommend and cleared only by initRecommendSpot. While it is set, camera changes
     * are ignored.
     */
    private var paused = false
    /**
     * Keeps repeated init calls from registering the camera observer twice.
     */
    private var initialized = false
    private var requestJob: Job? = null

    /** The SDK's spot layer, styled by createRecommendOptions() when first needed. */
    val spotManager: RecommendSpotManager by lazy {
        RecommendSpotManager(appContext(), vehicleMapGD.getMap(), createRecommendOptions(), null)
    }

    /** True while the selected spot is a recommended one. */
    val isSpotAvailable: Boolean
        get() = selectedPoi.value?.recommend == true

    open fun shouldExpose(): Boolean = true

    open fun createRecommendOptions(): RecommendSpotOptions = RecommendSpotOptions()

    override fun initRecommendSpot(latLng: VehicleLatLng?): Pair<MutableLiveData<RecommendSpotStatus>, MutableLiveData<VehiclePoi>> {
        paused = false
        // Reading the lazy property builds the spot layer on the map now, before any camera event.
        spotManager
        if (!initialized) {
            initialized = true
            // The observer is bound to lifecycleOwner and stops with it.
            vehicleMapGD.getCameraDataLiveData().observe(lifecycleOwner) { onCamera(it.isMoving, it.isZoomGesture, it.latLng) }
        }
        latLng?.let { vehicleMapGD.moveTo(it, false) }
        return status to selectedPoi
    }

    private fun onCamera(moving: Boolean, zooming: Boolean, center: VehicleLatLng) {
        if (paused) return
        if (moving) {
            // Cancelling here drops a request still waiting out the interval, so only where a drag
            // finally stops gets looked up.
            requestJob?.cancel()
            status.value = if (zooming) RecommendSpotStatus.STATUS_ZOOMING else RecommendSpotStatus.STATUS_MAP_MOVING
            return
        }
        status.value = if (zooming) RecommendSpotStatus.STATUS_ZOOMED else RecommendSpotStatus.STATUS_MAP_MOVED
        // With recommendation off, the status still ends at MAP_MOVED or ZOOMED, but no spot is
        // asked for.
        if (config.recommendEnable) request(center)
    }

    override fun requestRecommendSpot() {
        // Unlike onCamera, this ignores paused and recommendEnable. Nothing happens when the map
        // has no centre.
        vehicleMapGD.getCenter()?.let { request(it) }
    }

    private fun request(center: VehicleLatLng) {
        requestJob?.cancel()
        // Each new request replaces the last one. A cancel during the delay stops it before any
        // status change.
        requestJob = lifecycleOwner.lifecycleScope.launch {
            if (recommendInterval > 0) delay(recommendInterval)
            status.value = RecommendSpotStatus.STATUS_RECOMMEND_LOADING
            spotLoading.value = true
            // spotLoading is true only around this lookup.
            val poi = reverseGeocode(center)
            spotLoading.value = false
            // Cleared before the result is checked, so after a failure selectPoi finds nothing,
            // while the old selection stays in selectedPoi.
            spots.clear()
            if (poi == null) {
                status.value = RecommendSpotStatus.STATUS_RECOMMEND_LOAD_FAIL
                return@launch
            }
            spots.add(poi)
            selectedPoi.value = poi
            status.value = RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
        }
    }

    override suspend fun reverseGeocode(location: VehicleLatLng): VehiclePoi? {
        val query = HLReGeoCodeQuery().apply {
            point = HLLatLonPoint(location.lat, location.lng)
            radius = 200f
            // The default mapBusiness of -1 is sent as "-1".
            businessIdentify = mapBusiness.toString()
        }
        val address = HLGDReGeoManager.getReGeoCodeResult(appContext(), query).reGeoAddress ?: return null
        val nearest = address.pois?.minByOrNull { it.distance }
        return VehiclePoi(
            mapLat = location.lat,
            mapLon = location.lng,
            lat = location.lat,
            lon = location.lng,
            longAddr = address.formatAddress,
            shortAddr = nearest?.name ?: listOfNotNull(address.street, address.streetNumber).joinToString(""),
            cityCode = address.cityCode,
            cityName = address.cityName,
            adCode = address.adCode,
            adName = address.district,
            poiId = nearest?.poiId ?: ""
        )
    }

    override fun getRecommendSpotStatus() = status

    override fun getSpotLoading() = spotLoading

    override fun getSelectedPoi() = selectedPoi

    override fun getAreaInfos() = areaInfos

    override fun getCurrentArea() = currentArea

    override fun locate() {
        // Reports loading at once. Then it reports fail if there is no fix or the fix has a
        // latitude or longitude of exactly 0; otherwise it reports relocate and moves the map
        // there.
        status.value = RecommendSpotStatus.STATUS_LOCATION_LOADING
        lifecycleOwner.lifecycleScope.launch {
            val location = vehicleMapGD.awaitLocation()
            if (location == null || location.latitude == 0.0 || location.longitude == 0.0) {
                status.value = RecommendSpotStatus.STATUS_LOCATION_LOAD_FAIL
                return@launch
            }
            status.value = RecommendSpotStatus.STATUS_MAP_RELOCATE
            vehicleMapGD.moveTo(VehicleLatLng(location.latitude, location.longitude))
        }
    }

    override fun setRecommendInterval(millis: Long) {
        recommendInterval = millis
    }

    override fun setSelectedPoi(poi: VehiclePoi) {
        selectedPoi.value = poi
        status.value = RecommendSpotStatus.STATUS_MAP_MOVE_POI
        // The poi id travels with the point, and the selection is set before the map moves.
        vehicleMapGD.moveTo(VehicleLatLng(poi.lat, poi.lon, poi.poiId))
    }

    override fun cancelRecommend() {
        // Unlike pauseRecommend, this leaves camera events active and resets the status to idle.
        requestJob?.cancel()
        spotLoading.value = false
        status.value = RecommendSpotStatus.STATUS_IDLE
    }

    override fun pauseRecommend() {
        // The status is left as it was. Camera events stay ignored until initRecommendSpot runs
        // again.
        paused = true
        requestJob?.cancel()
        spotLoading.value = false
    }

    override fun setRecommendConfig(config: VehicleRecommendConfig) {
        this.config = config
    }

    override fun isRecommendEnabled(): Boolean = config.recommendEnable

    override fun selectPoi(poiId: String) {
        // Only the spot from the last successful lookup can match; an unknown id does nothing.
        spots.firstOrNull { it.poiId == poiId }?.let { setSelectedPoi(it) }
    }
}
