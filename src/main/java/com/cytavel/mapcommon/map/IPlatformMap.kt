/*
 * Declares what a host needs from a pickup-point map without depending on the fragment class:
 * camera moves, tuning and pausing of recommended spots, the poi callbacks and the centre anchor.
 */
package com.cytavel.mapcommon.map

import androidx.lifecycle.MutableLiveData
import com.cytavel.vehiclemap.component.anchor.IVehicleAnchor
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.map.IVehicleMap
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.recommend.IVRecommendSpotManager

/** The pickup-point map as its hosts drive it: camera moves, recommended spots and the centre anchor. */
interface IPlatformMap {
    /**
     * Nullable, so callers must handle a map without an anchor.
     */
    val anchor: IVehicleAnchor?

    fun setRecommendType(config: Int)

    fun setRecommendDelay(relocateDelay: Long)

    fun pauseRecommend()

    fun resumeRecommend()

    /**
     * Nullable; callers observe the attach state only when a live data object is returned.
     */
    fun getAttachStatLiveData(): MutableLiveData<IVRecommendSpotManager.AttachRecommendSpotStat>?

    fun moveToPoi(vehiclePoi: VehiclePoi?, isForceAttachOnce: Boolean)

    fun moveToPoi(vehiclePoi: VehiclePoi?)

    fun setRecommendConfig(config: IVRecommendSpotManager.Config)

    fun getMapFragment(): IVehicleMap?

    fun setRecommendDistance(distance: Int)

    fun moveTo(vehicleLatLng: VehicleLatLng?)

    fun initialized(latLng: VehicleLatLng?)

    fun onPoiDeselected(poi: VehiclePoi?)

    /**
     * Both moves to the current position are suspend functions, so callers need a coroutine.
     */
    suspend fun moveToHereNoAnima()

    suspend fun moveToHere()
}
