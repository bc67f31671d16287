/*
 * Runs a map page's view logic on top of the IVehicleMapDelegate passed in: it moves the camera,
 * loads recommended spots and draws nearby-car markers. Most LiveData getters hand out the
 * delegate's own geocode or map LiveData, so the page observes the delegate's state directly;
 * poiLiveData is the only one this class owns. Every camera move to a poi ends in
 * moveCamera2PosInternal, and work that touches the map runs in viewModelScope coroutines. Car
 * markers are held in one list, which is emptied on each update and in onCleared.
 */
package com.cytavel.mapeco.main.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.amap.pickupspot.AreaInfo
import com.cytavel.mapeco.main.data.PaxNearbyCar
import com.cytavel.vehiclemap.base.IVehicleMapDelegate
import com.cytavel.vehiclemap.component.follow.IVehicleMapLocationFollowManager
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.marker.IVehicleMarker
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus.STATUS_LOCATION_LOADING
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus.STATUS_MAP_MOVE_POI
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus.STATUS_MAP_RELOCATE
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus.STATUS_RECOMMEND_LOAD_SUCCESS
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.poi.VehicleRecommendConfig
import com.cytavel.vehiclemap.util.MapUtils
import kotlinx.coroutines.launch

class EcoMainMapVm(deleggate: IVehicleMapDelegate) : ViewModel(), IEcoMainMapPrivate {

    /**
     * Every map, geocode, marker and follow call goes through this delegate.
     */
    private var delegate: IVehicleMapDelegate = deleggate

    /**
     * Markers this class put on the map for nearby cars; they are removed from the map before the
     * list is cleared, so none is left behind.
     */
    private val markers = ArrayList<IVehicleMarker>()

    /**
     * Only stored here and handed back by getCallback; nothing in this class invokes it.
     */
    private var callback: (suspend (content: String) -> Boolean)? = null

    /**
     * getPoiLiveData and getPoiLiveData2 both return this same instance.
     */
    private val poiLiveData = MutableLiveData<VehiclePoi>()

    /** The city and search keyword the page last gave; the geocoder takes neither yet. */
    private var cityCode = 0L
    private var searchKeyword: String? = null

    /**
     * Measures how far the map centre is from the poi; with no centre the distance becomes
     * Float.MAX_VALUE, so a move always follows.
     */
    private fun moveCamera2PosInternal(poi: VehiclePoi, animate: Boolean) {

        val deviation = delegate.vehicleMap.getCenter()?.run {
            MapUtils.calculateDistance(
                this,
                VehicleLatLng(poi.lat, poi.lon)
            )
        } ?: Float.MAX_VALUE

        // The map is already centred on the poi: only publish it
        if (deviation <= 1f) {
            delegate.geocode.getSelectedPoi().value = poi
            delegate.geocode.getRecommendSpotStatus().value =
                STATUS_RECOMMEND_LOAD_SUCCESS
            return
        }

        // The animated branch restarts recommending and leaves the selected poi to the geocoder;
        // the other branch marks loading done, pauses recommending and locks gestures before
        // moving, then sets the selected poi itself.
        if (animate) {
            viewModelScope.launch {
                delegate.geocode.initRecommendSpot()
                delegate.vehicleMap.setGestureEnabled(true)
                delegate.vehicleMap.moveTo(VehicleLatLng(poi.lat, poi.lon))
            }
        } else {
            if (animate) return
            viewModelScope.launch {
                delegate.geocode.getRecommendSpotStatus().value =
                    STATUS_RECOMMEND_LOAD_SUCCESS
                delegate.geocode.pauseRecommend()
                delegate.vehicleMap.setGestureEnabled(false)
                delegate.vehicleMap.moveTo(VehicleLatLng(poi.lat, poi.lon))
                delegate.geocode.getSelectedPoi().value = poi
            }
        }
    }

    /**
     * Gestures are switched back on first, since a non-animated poi move leaves them off.
     */
    private fun moveCamera2CurInternal() {
        viewModelScope.launch {
            delegate.vehicleMap.setGestureEnabled(true)
            delegate.vehicleMap.moveToHere(true)
        }
    }

    /**
     * The status is set right away, before the launched move runs.
     */
    override fun relocate() {
        delegate.geocode.getRecommendSpotStatus().value =
            STATUS_MAP_RELOCATE
        moveCamera2CurInternal()
    }

    override fun setCityCode(cityCode: Long) {
        this.cityCode = cityCode
    }

    override fun moveTo(latLng: VehicleLatLng) {
        viewModelScope.launch {
            delegate.vehicleMap.setGestureEnabled(true)
            delegate.vehicleMap.moveTo(latLng, false)
        }
    }

    /**
     * Unlike the two-argument overload, this sets no status and leaves location following open.
     */
    override fun moveCamera2Pos(vehiclePoi: VehiclePoi) {
        moveCamera2PosInternal(vehiclePoi, false)
    }

    /**
     * Following is closed before the move.
     */
    override fun moveCamera2Pos(vehiclePoi: VehiclePoi, animate: Boolean) {
        delegate.geocode.getRecommendSpotStatus().value =
            STATUS_MAP_MOVE_POI
        delegate.locationFollowManager.close()
        moveCamera2PosInternal(vehiclePoi, animate)
    }

    override fun setRecommendConfig(recommendConfig: VehicleRecommendConfig) {
        delegate.geocode.setRecommendConfig(recommendConfig)
    }

    override fun setSearchKeyword(keyword: String?) {
        searchKeyword = keyword
    }

    /**
     * Replaces all car markers: each car whose points list is non-null and non-empty gets one
     * marker at its first point. For example, three cars where one has null points and one an
     * empty list leave one marker.
     */
    override fun updateNearbyCars(nearCars: ArrayList<PaxNearbyCar>) {
        markers.forEach {
            it.remove()
        }
        markers.clear()
        nearCars.forEach { car ->
            car.points?.let {
                val endPoint = it.firstOrNull() ?: return@forEach
                val marker = delegate.markerFactory.createMarker(1)
                    .setPosition(
                        VehicleLatLng(
                            endPoint.lat.toDouble(),
                            endPoint.lon.toDouble()
                        ).toLatLng()
                    )
                markers.add(marker)
            }
        }
    }

    override fun setCallback(callback: (suspend (content: String) -> Boolean)?) {
        this.callback = callback
    }

    override fun getFollowManager(): IVehicleMapLocationFollowManager {
        return delegate.locationFollowManager
    }

    override fun getMapStateLiveData(): MutableLiveData<Triple<Boolean, Boolean, VehicleLatLng>> {
        return delegate.vehicleMap.getCenterStateLiveData()
    }

    /**
     * Same as moveCamera2Pos(poi, animate), except the recommend status is left unchanged.
     */
    override fun moveCamera2PosOther(vehiclePoi: VehiclePoi, animate: Boolean) {
        delegate.locationFollowManager.close()
        moveCamera2PosInternal(vehiclePoi, animate)
    }

    override fun getCallback(): (suspend (content: String) -> Boolean)? {
        return callback
    }

    /**
     * Removes the car markers from the map so they do not outlive this ViewModel.
     */
    override fun onCleared() {

        super.onCleared()

        markers.forEach {
            it.remove()
        }
        markers.clear()
    }

    override fun getSelectedAreaLiveData(): MutableLiveData<AreaInfo> {
        return delegate.geocode.getCurrentArea()
    }

    override fun getPoiLiveData(): MutableLiveData<VehiclePoi> {
        return poiLiveData
    }

    override fun getLoadingLiveData(): MutableLiveData<Boolean> {
        return delegate.geocode.getSpotLoading()
    }

    override fun getAreaInfoListLiveData(): MutableLiveData<List<AreaInfo>> {
        return delegate.geocode.getAreaInfos()
    }

    override fun getRecommendStatusLiveData(): MutableLiveData<RecommendSpotStatus> {
        return delegate.geocode.getRecommendSpotStatus()
    }

    override fun getSelectedPoiLiveData(): MutableLiveData<VehiclePoi> {
        return delegate.geocode.getSelectedPoi()
    }

    /**
     * Does not itself suspend; it always makes a non-animated move and sets STATUS_MAP_MOVE_POI.
     */
    override suspend fun selectStartPoi(poi: VehiclePoi) {
        moveCamera2Pos(poi, false)
    }

    override fun moveToCurrentLocation() {
        moveCamera2CurInternal()
    }

    /**
     * True once the geocoder holds a selected poi, whichever path set it.
     */
    override fun isDataReady(): Boolean {
        return delegate.geocode.getSelectedPoi().value != null
    }

    /**
     * If no location comes back, the coroutine returns and the status stays
     * STATUS_LOCATION_LOADING.
     */
    override fun loadCurRecommends() {
        viewModelScope.launch {
            delegate.geocode.getRecommendSpotStatus().value = STATUS_LOCATION_LOADING
            val curLng = delegate.vehicleMap.awaitLocation() ?: return@launch
            delegate.geocode.initRecommendSpot(VehicleLatLng(curLng.latitude, curLng.longitude))
        }
    }

    /**
     * Leaves the recommend status unchanged, unlike loadCurRecommends.
     */
    override fun loadCurRecommendsNoLoading(lng: VehicleLatLng?) {
        viewModelScope.launch {
            // Falls back to the current location when no position is given
            val target = lng ?: delegate.vehicleMap.awaitLocation()?.let {
                VehicleLatLng(it.latitude, it.longitude)
            } ?: return@launch
            delegate.geocode.initRecommendSpot(target)
        }
    }

    override fun getPoiLiveData2(): MutableLiveData<VehiclePoi> {
        return poiLiveData
    }

    override fun isMapMoving(): Boolean {
        return delegate.vehicleMap.isMapLoaded()
    }
}
