package com.cytavel.vehiclemap.component.navi

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.amap.api.navi.model.NaviInfo

/**
 * What a navigation fragment tells its host: arrival (0), the stop reached (index, point), the
 * route calculation (0 done, 1 failed), spoken text, weak GPS (1), navigation set up (0 done,
 * 1 failed), the car's position, the navigation start type, and the guidance info with the
 * distance (m) and time (s) to each stop still ahead and then to the destination.
 */
class VehicleNaviViewMode : ViewModel() {
    private val arrival = MutableLiveData<Int>()
    private val wayPoint = MutableLiveData<Pair<Int, VehicleNaviLatLng?>>()
    private val routeStatus = MutableLiveData<Int>()
    private val navText = MutableLiveData<String>()
    private val gpsSignal = MutableLiveData<Int>()
    private val initStatus = MutableLiveData<Int>()
    private val location = MutableLiveData<VehicleNaviLatLng>()
    private val startStatus = MutableLiveData<Int>()
    private val crossInfo = MutableLiveData<NaviInfo?>()
    private val naviInfo = MutableLiveData<NaviInfo?>()
    private val etaList = MutableLiveData<List<Triple<Int, Int, Int>>>()

    fun arrival() = arrival
    fun wayPoint() = wayPoint
    fun routeStatus() = routeStatus
    fun navText() = navText
    fun gpsSignal() = gpsSignal
    fun initStatus() = initStatus
    fun location() = location
    fun startStatus() = startStatus
    fun crossInfo() = crossInfo
    fun naviInfo() = naviInfo

    /** (index, distance m, time s) for each stop still ahead, then the destination. */
    fun getEtaListLiveData() = etaList

    /** The navigation's end: 0 once the destination is reached. */
    fun getNaviStatusLiveData() = arrival

    fun postCrossInfo(info: NaviInfo?) {
        crossInfo.postValue(info)
    }

    fun postNaviInfo(info: NaviInfo?) {
        naviInfo.postValue(info)
        info ?: return
        val vias = info.toViaInfo.orEmpty()
        etaList.postValue(vias.mapIndexed { i, via -> Triple(i, via.distance, via.time) } +
            Triple(vias.size, info.pathRetainDistance, info.pathRetainTime))
    }
}
