/*
 * Keeps one process-wide cache of vehicle configuration and one of per-business city-open flags,
 * each filled by a ConfigDataRepo request the first time a public suspend getter needs it. A
 * request runs only when the current location has positive latitude and longitude; until then the
 * getters return null or false. Concurrent callers share one in-flight Deferred per cache instead
 * of sending duplicate requests. Once a cache is filled, the code here never refreshes it.
 */
package com.cytavel.vehicle.configdata

import com.cytavel.publicbundle.logger.Logger
import com.cytavel.mapbundle.LocationManager
import com.cytavel.vehicle.configdata.model.entity.EcoConfigInfo
import com.cytavel.vehicle.configdata.model.entity.ExpressConfigInfo
import com.cytavel.vehicle.configdata.model.entity.MainConfigInfo
import com.cytavel.vehicle.configdata.model.entity.VehicleConfigInfo
import com.cytavel.vehicle.configdata.model.repo.ConfigDataRepo
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

class VehicleConfigCenter private constructor() {

    private var configInfo: VehicleConfigInfo? = null

    private var mainConfigJob: Deferred<Unit>? = null

    private var businessCityJob: Deferred<Unit>? = null

    /**
     * The fetches run in this scope, not the caller's, so cancelling a caller that is awaiting
     * does not cancel the shared request.
     */
    private val scope = CoroutineScope(Dispatchers.Default + Job())

    /**
     * Maps business type to its open flag and is replaced wholesale by the response map; an empty
     * map counts as not loaded, so an empty response leads to a new request on the next call.
     */
    private var cityOpenCache = HashMap<String, Boolean>()

    companion object {

        private val instanceLazy by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            VehicleConfigCenter()
        }

        fun getInstance() = instanceLazy
    }

    private suspend fun getBusinessCityOpenData(cityCode:String){
        if (cityOpenCache.size > 0){
            return
        }
        if (!hasValidLocation()){
            return
        }
        // The first caller creates the job and awaits it; callers arriving meanwhile take the else
        // branch and await the same Deferred.
        if (businessCityJob == null){
            businessCityJob = scope.async {
                val resp = ConfigDataRepo.getBusinessCityOpenData(cityCode)
                if (resp.isSuccess){
                    resp.data?.let { cityOpenCache = it }
                }
            }
            businessCityJob?.await()
            // Cleared after completion so that, if the response failed or carried no data, the
            // next call starts a fresh request.
            businessCityJob = null
            Logger.d("hitchcc","getBusinessCityOpenData online finish config = ${cityOpenCache.size}")
        }else{
            // A request was already started; wait for it instead of starting another one
            Logger.d("hitchcc","getBusinessCityOpenData job new")
            // If the first caller has already cleared the field, this await sees null and returns
            // at once.
            scope.async { businessCityJob?.await() }.await()
            Logger.d("hitchcc","getBusinessCityOpenData new finish config = ${cityOpenCache.size}")
        }

    }

    private fun hasValidLocation():Boolean{
        val lat = LocationManager.getInstance().getCurrentLatLng().latitude
        val log = LocationManager.getInstance().getCurrentLatLng().longitude
        // Both coordinates must be strictly positive, so (0, 0) or a latitude of -33.9 counts as
        // invalid and no request is sent.
        return lat > 0 && log > 0
    }

    private suspend fun getVehicleConfigData() {
        Logger.d("hitchcc","getVehicleConfigData config = $configInfo")
        if (configInfo != null){
            return
        }
        if (!hasValidLocation()){
            return
        }
        if (mainConfigJob == null) {
            mainConfigJob = scope.async {
                Logger.d("hitchcc","getHitchMainConfig online start")
                val resp = ConfigDataRepo.getVeihcleMainConfig()
                if (resp.isSuccess){
                    resp.data?.run {
                        this@VehicleConfigCenter.configInfo = this
                        Logger.d("hitchcc","getHitchMainConfig online success")
                    }
                }
            }
            mainConfigJob?.await()
            mainConfigJob = null
            Logger.d("hitchcc","getHitchMainConfig online finish config = $configInfo")
        }else {
            // A request was already started; wait for it instead of starting another one
            Logger.d("hitchcc","getHitchMainConfig job new")
            scope.async { mainConfigJob?.await() }.await()
            Logger.d("hitchcc","getHitchMainConfig new finish config = $configInfo")
        }

    }

    /**
     * Returns false when the location is invalid, the request failed, or the map lacks
     * businessType; with a cached {"x": true}, "x" gives true and "y" false. cityCode only affects
     * the first successful load, and later calls for other cities reuse that map.
     */
    suspend fun isBusinessCityOpen(businessType:String,cityCode: String) :Boolean{
        getBusinessCityOpenData(cityCode)
        var isOpen = false
        if (cityOpenCache.size > 0){
            cityOpenCache[businessType]?.let {
                isOpen = it
                Logger.d("hitchcc","$businessType, cache result $isOpen")
            }
        }
        return isOpen
    }

    /**
     * These three getters each trigger the same shared load and return one section of the same
     * VehicleConfigInfo, or null if loading was skipped or failed.
     */
    suspend fun getHitchMainConfig():MainConfigInfo?{
        Logger.d("hitchcc","getHitchMainConfig")
        getVehicleConfigData()
        return configInfo?.configInfo
    }

    suspend fun getEcoMainConfig():EcoConfigInfo?{
        Logger.d("hitchcc","getEcoMainConfig")
        getVehicleConfigData()
        return configInfo?.taxiConfig
    }

    suspend fun getExpressMainConfig():ExpressConfigInfo?{
        Logger.d("hitchcc","getExpressMainConfig")
        getVehicleConfigData()
        return configInfo?.deliverConfigInfo
    }

}
