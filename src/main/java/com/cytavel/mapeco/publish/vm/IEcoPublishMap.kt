package com.cytavel.mapeco.publish.vm

import android.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.route.IVehicleOverlay

/**
 * The publish map as its host drives it: start and end points, the planned route, padding and the
 * planned arrival time shown in the start bubble.
 */
interface IEcoPublishMap {
    suspend fun queryRoute(): IVehicleOverlay?

    fun setPlanArriveTime(planArriveTime: Pair<String, String>)

    fun observeRoute(lifecycleOwner: LifecycleOwner, observer: Observer<IVehicleOverlay>)

    fun adjustPaddingForRoute(start: VehicleLatLng, end: VehicleLatLng)

    fun setMapPadding(padding: IVehicleMap.Padding)

    fun setStartPoi(start: VehiclePoi)

    fun setSearchKeyword(keyword: String?)

    fun setEndPoi(end: VehiclePoi)

    /** The start point the user picked from the start bubble. */
    fun getStartMarkerState(): MutableLiveData<VehiclePoi>

    fun getEndMarkerState(): MutableLiveData<VehiclePoi>
}
