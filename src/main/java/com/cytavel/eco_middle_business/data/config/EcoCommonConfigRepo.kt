/*
 * Fetches travel configuration and open-city lists from remote services, stores them as JSON
 * strings in EcoCommonSp, and answers whether a city is open, either by asking the server or by
 * reading that stored JSON. Each remote call builds a Retrofit service for the ECOTAXI business
 * type, except the carpool city list, which uses HITCH. updateCache is the refresh path: it saves
 * the common config, then compares versions to decide whether to refetch the open-city list. The
 * cache readers parse the stored JSON on Dispatchers.IO, so they see data only after an update has
 * written it. getConfig runs updateCache itself when nothing parseable is stored.
 */
package com.cytavel.eco_middle_business.data.config

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco_middle_business.data.config.model.EcoCityConfigRequest
import com.cytavel.eco_middle_business.data.config.model.EcoCityOpenJudgeReq
import com.cytavel.eco_middle_business.data.config.model.EcoConfigRequest
import com.cytavel.eco_middle_business.data.config.model.EcoConfigResult
import com.cytavel.eco_middle_business.data.config.model.LocalAreaConfig
import com.cytavel.eco_middle_business.data.config.model.LocalCityConfig
import com.cytavel.eco_middle_business.data.config.model.OpenCityListReq
import com.cytavel.eco_middle_business.data.sp.EcoCommonSp
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.JsonUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EcoCommonConfigRepo {

    /**
     * 获取生态公共配置
     */
    private suspend fun getEcoCommonConfig(): ApiResult<EcoConfigResult> {
        val response = FetchManager.instance.getRetrofit(BizTypeEnum.ECOTAXI.getBizType())
            .create(EcoCommonConfigService::class.java).fetchConfig(EcoConfigRequest())
            .await()
        // Wrapping the response in ApiResult lets updateCache test for success with `is
        // ApiResult.Success`.
        return ApiResult.result(response)
    }

    /**
     * 获取生态出行已开通城市列表
     */
    private suspend fun updateCityConfig() {
        FetchManager.instance.getRetrofit(BizTypeEnum.ECOTAXI.getBizType())
            .create(EcoCommonConfigService::class.java).fetchCityConfig(
                EcoCityConfigRequest().apply {
                    // This request is made by config key, while isEcoCityOpen sends the same
                    // request type with a city code instead.
                    key = "taxiStartOpenCity"
                }
            ).await().let { result ->
            if (result.isApiFailed || result.isException) {
                // Failed or thrown calls are tracked as an "apmError_open_city" event carrying the
                // result code; its business info is copied onto a BasePointUbtEvent before it is
                // tracked.
                val event = EcoOthersEvent("apmError_open_city").apply {
                    businessInfo = hashMapOf("errorCode" to result.code.toString())
                }
                val businessInfo = event.businessInfo
                val pointEvent = BasePointUbtEvent(event.pointId, event.categoryId)
                pointEvent.putBusinessInfo(businessInfo)
                HiUBT.getInstance().track(pointEvent)
            }
            if (result.isSuccess) {
                result.data?.let {
                    // Only cityOpenResult is stored. A null serialisation becomes an empty string
                    // and is skipped, so an empty reply keeps the previously cached list.
                    val json = JsonUtils.toJson(it.openCities?.cityOpenResult) ?: ""
                    if (json.isNotEmpty()) {
                        EcoCommonSp.commonSp.saveOpenCities(json)
                    }
                }
            }
        }
    }

    /*	拼车城市列表更新配置 */
    suspend fun updateCityList(req: OpenCityListReq) {
        val result = FetchManager.instance.getRetrofit(BizTypeEnum.HITCH.getBizType())
            .create(EcoCommonConfigService::class.java).fetchOpenCityList(req)
            .await()

        if (result.isSuccess) {
           result.data?.let {
               it.areaInfoList?.let { areaList ->
                   EcoCommonSp.commonSp.saveCarpoolCityVersion(it.version)
                   EcoCommonSp.commonSp.saveCarpoolCities(JsonUtils.toJson(areaList))
               }
           }
        }
    }

    /*	拼车城市是否开通*/
    suspend fun cityIsOpen(cityCode :String,businessType :Int): Boolean {
        val result = FetchManager.instance.getRetrofit(BizTypeEnum.ECOTAXI.getBizType())
            .create(EcoCommonConfigService::class.java).judgeCityOpen(EcoCityOpenJudgeReq().apply {
                startCityCode=cityCode
                business=businessType
            })
            .await()
        // A failed call and missing data both give false, so callers cannot tell a closed city
        // from a failed request.
        if (result.isSuccess) {
            result.data?.let {
                return it.cityIsOpen
            }
        }
        return false
    }

    /*	生态出行单个城市是否开通*/
    suspend fun isEcoCityOpen(cityCode :String): Boolean {
        val result = FetchManager.instance.getRetrofit(BizTypeEnum.ECOTAXI.getBizType())
            .create(EcoCommonConfigService::class.java).fetchCityConfig(
                EcoCityConfigRequest().apply {
                    this.cityCode=cityCode
                }
            )
            .await()
        // This uses the same failure tracking as updateCityConfig.
        if (result.isApiFailed || result.isException) {
            val event = EcoOthersEvent("apmError_open_city").apply {
                businessInfo = hashMapOf("errorCode" to result.code.toString())
            }
            val businessInfo = event.businessInfo
            val pointEvent = BasePointUbtEvent(event.pointId, event.categoryId)
            pointEvent.putBusinessInfo(businessInfo)
            HiUBT.getInstance().track(pointEvent)
        }
        // Unlike the other calls, this does not check isSuccess: whenever data is present, its
        // open flag is returned.
        result.data?.let {
          return it.open
        }
        return false
    }


    suspend fun updateCache(){
        val result =  getEcoCommonConfig()
        // If fetching the common config fails, the version check is skipped and the city list is
        // fetched anyway.
        if(result is ApiResult.Success){
            val data = result.data
            EcoCommonSp.commonSp.saveCommonConfig(JsonUtils.toJson(data))
            val openCityVersion = data?.openCityVersion
            // With a cached version, the city list is only refreshed when the server reports a different one
            if(!EcoCommonSp.commonSp.getOpenCityVersion().isNullOrEmpty()){
                // For example, with cached version "3", a server value of "3" or null returns
                // early, but "4" falls through to updateCityConfig. An empty cached version always
                // refetches.
                if(openCityVersion.isNullOrEmpty() || openCityVersion==EcoCommonSp.commonSp.getOpenCityVersion()){
                    return
                }
            }
        }
        updateCityConfig()
    }


    suspend fun isEcoCityOpenCache(cityCode :String): Boolean {
        return withContext(Dispatchers.IO){
            // A null cache, meaning nothing stored or unparseable, gives false; otherwise the
            // cities are scanned for an exact cityCode match.
            getEcoOpenCities()?.firstOrNull {
                cityCode==it.cityCode
            }!=null
        }
    }

    suspend fun getConfig(): EcoConfigResult? {
        return withContext(Dispatchers.IO){
            var config= JsonUtils.fromJson(EcoCommonSp.commonSp.getCommonConfig(), EcoConfigResult::class.java)
            // When the cache is missing or unparseable, one refresh is run and the JSON is parsed
            // again; if it is still unparseable, null is returned.
            if(config==null){
                updateCache()
                config= JsonUtils.fromJson(EcoCommonSp.commonSp.getCommonConfig(), EcoConfigResult::class.java)
            }
            config
        }
    }

    suspend fun carpoolCityOpen(cityCode :String): Boolean {
        return withContext(Dispatchers.IO){
            // The carpool cache is written by updateCityList and matched here on areaCode; if it
            // cannot be parsed, the result is false.
            JsonUtils.fromJson(EcoCommonSp.commonSp.getCarpoolCities(), LocalAreaConfig::class.java)?.firstOrNull {
                it.areaCode == cityCode
            } != null
        }
    }

    suspend fun getEcoOpenCities(): LocalCityConfig? {
        return withContext(Dispatchers.IO) {
            val json = EcoCommonSp.commonSp.getOpenCities()
            // The value returned is whatever updateCityConfig last saved, or null if parsing
            // fails.
            JsonUtils.fromJson(json, LocalCityConfig::class.java)
        }
    }

}
