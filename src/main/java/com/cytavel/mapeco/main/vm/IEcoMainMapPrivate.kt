/*
 * Extends IEcoMainMap with recommendation loading and config, plus a second getter for the page's
 * poi LiveData.
 */
package com.cytavel.mapeco.main.vm

import androidx.lifecycle.MutableLiveData
import com.cytavel.vehiclemap.component.lbs.VehicleLatLng
import com.cytavel.vehiclemap.component.poi.VehiclePoi
import com.cytavel.vehiclemap.component.poi.VehicleRecommendConfig

interface IEcoMainMapPrivate : IEcoMainMap {
    fun loadCurRecommends()
    fun setRecommendConfig(recommendConfig: VehicleRecommendConfig)

    /**
     * A null position, the default, makes EcoMainMapVm wait for the current location instead.
     */
    fun loadCurRecommendsNoLoading(lng: VehicleLatLng? = null)
    fun getPoiLiveData2(): MutableLiveData<VehiclePoi>
}
