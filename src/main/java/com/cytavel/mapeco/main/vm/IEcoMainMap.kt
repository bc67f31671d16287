/*
 * Defines what a map page may call: camera moves, settings for city, keyword and nearby cars, and
 * getters for the LiveData it observes. The getters return MutableLiveData, so a caller can write
 * values as well as observe them. The overloads with an animate flag default to a non-animated
 * move.
 */
package com.cytavel.mapeco.main.vm

import androidx.lifecycle.MutableLiveData
import com.amap.pickupspot.AreaInfo
import com.cytavel.mapeco.main.data.PaxNearbyCar
import com.cytavel.vehiclemap.component.follow.IVehicleMapLocationFollowManager
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.IVehicleGeocode.RecommendSpotStatus
import com.cytavel.vehiclemap.component.poi.VehiclePoi

interface IEcoMainMap {

    fun setCallback(callback: (suspend (content: String) -> Boolean)?)

    fun relocate()

    fun setCityCode(cityCode: Long)

    fun moveToCurrentLocation()

    /** Moves to a start point another page chose (the start-location broadcast). */
    suspend fun selectStartPoi(poi: VehiclePoi)

    fun moveTo(latLng: VehicleLatLng)

    /**
     * In EcoMainMapVm this overload sets no recommend status and keeps location following, unlike
     * the two-argument one.
     */
    fun moveCamera2Pos(vehiclePoi: VehiclePoi)

    /**
     * With the default false, EcoMainMapVm pauses recommending, disables gestures and sets the
     * selected poi itself.
     */
    fun moveCamera2Pos(vehiclePoi: VehiclePoi, animate: Boolean = false)

    fun setSearchKeyword(keyword: String?)

    fun updateNearbyCars(nearCars: ArrayList<PaxNearbyCar>)

    /**
     * Declared nullable, although EcoMainMapVm always returns its delegate's follow manager.
     */
    fun getFollowManager(): IVehicleMapLocationFollowManager?

    fun getMapStateLiveData(): MutableLiveData<Triple<Boolean, Boolean, VehicleLatLng>>

    fun moveCamera2PosOther(vehiclePoi: VehiclePoi, animate: Boolean = false)

    fun getPoiLiveData(): MutableLiveData<VehiclePoi>

    fun getSelectedAreaLiveData(): MutableLiveData<AreaInfo>

    fun getRecommendStatusLiveData(): MutableLiveData<RecommendSpotStatus>

    fun getCallback(): (suspend (content: String) -> Boolean)?

    fun getLoadingLiveData(): MutableLiveData<Boolean>

    fun getSelectedPoiLiveData(): MutableLiveData<VehiclePoi>

    fun getAreaInfoListLiveData(): MutableLiveData<List<AreaInfo>>

    /**
     * EcoMainMapVm returns true once a selected poi is present.
     */
    fun isDataReady(): Boolean

    fun isMapMoving(): Boolean
}
