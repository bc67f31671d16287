/*
 * Reads grey (rollout) switch results and per-city settings for the eco taxi business.
 * fetchGreyConfig asks the server about the keys from joinGreyKeys and stores a successful result
 * as JSON in EcoCommonSp. checkGreyTarget and isGreyEnabled parse that stored JSON and keep it in
 * cachedConfig. cachedConfig is only assigned while it is null, so once it is loaded, later
 * fetches reach cached lookups only through checkGreyTarget with isCache false.
 * fetchCityGreyStatus is a separate call that turns one city's config into a small map.
 */
package com.cytavel.eco_middle_business.data.config

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.config.model.EcoCityConfigRequest
import com.cytavel.eco_middle_business.data.config.model.EcoGreyConfigReq
import com.cytavel.eco_middle_business.data.config.model.EcoGreyConfigResult
import com.cytavel.eco_middle_business.data.sp.EcoCommonSp
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Eco灰度开关
 */
object EcoGrey {
    private const val TAG = "EcoGrey"
    /**
     * Filled lazily by checkGreyTarget and isGreyEnabled from the stored JSON, and shared by both.
     */
    private var cachedConfig : EcoGreyConfigResult? = null
    const val userNewIdGreyKey = "open.business.tabs.userNewId"
    const val headDirectionGreyKey = "taxi.paxAndDriver.display.head.direction"

    /**
     * 城市灰度配置
     */
    suspend fun fetchCityGreyStatus(cityCode : String): HashMap<String, Any> {
        val bizType = BizTypeEnum.ECOTAXI.bizType
        val map = HashMap<String, Any>()
        FetchManager.getInstance().getClient(bizType)
            .create(EcoCommonConfigService::class.java)
            .fetchCityConfig(EcoCityConfigRequest().apply { this.cityCode = cityCode }).await().apply {
                // On a failed call or empty data, the map falls back to isOpen false and
                // businessType 2.
                if (isSuccess && data != null){
                    Logger.d(TAG,"business =${data!!}")
                    // businessType is left out when the server gives none, so callers may receive
                    // a map that holds only isOpen.
                    data?.businessType?.let {
                        map["businessType"] = it
                    }
                    map["isOpen"] = data?.open ?: false
                }else{
                    map["isOpen"] = false
                    map["businessType"] = 2
                }
            }
        return map
    }

    /**
     * 检查单个灰度
     */
    suspend fun checkGreyTarget(greyKey: String,isCache : Boolean = true): Boolean =
        withContext(Dispatchers.IO) {
            val sp = if(isCache){
                if(cachedConfig == null){
                    cachedConfig = JsonUtils.fromJson(EcoCommonSp.commonSp.getGreyConfig(), EcoGreyConfigResult::class.java)
                }
                cachedConfig
            }else{
                JsonUtils.fromJson(EcoCommonSp.commonSp.getGreyConfig(), EcoGreyConfigResult::class.java)
            }
            // With isCache true this always yields cachedConfig. With isCache false, a freshly
            // parsed non-empty list is used as is. An empty list triggers a network fetch, and its
            // data is used only on success. A null parse falls back to cachedConfig.
            val config = (if (sp != null && !isCache) {
                sp.takeIf { it.isNotEmpty() } ?: fetchGreyConfig().let { (it as? ApiResult.Success)?.data }
            } else null) ?: cachedConfig

            // The result is true only if an entry with exactly this key has greyResult true; a
            // missing key or config gives false.
            config?.firstOrNull { it.greyKey == greyKey }?.greyResult == true
        }

    /**
     * 拉取灰度并更新缓存
     */
    suspend fun fetchGreyConfig(): ApiResult<EcoGreyConfigResult> {

        val bizType = BizTypeEnum.ECOTAXI.bizType

        val req = EcoGreyConfigReq().apply {
            // For example "open.business.tabs.userNewId,taxi.paxAndDriver.display.head.direction".
            greyKey = joinGreyKeys()
        }

        val response = FetchManager.getInstance().getClient(bizType)
            .create(EcoCommonConfigService::class.java)
            .fetchGreyConfig(req)
            .await()
        return ApiResult.result(response).also { result ->
            if (result is ApiResult.Success){
                // Only successful results are persisted, so a failure keeps the previously stored
                // config; cachedConfig is not touched here.
                EcoCommonSp.commonSp.setGreyConfig(JsonUtils.toJson(result.data))
            }
        }
    }


    /**
     * This is not suspending, so the first call parses the stored JSON on the caller's thread; it
     * uses the same lazy cache as checkGreyTarget with isCache true.
     */
    fun isGreyEnabled(greyKey: String): Boolean {
        if (cachedConfig == null) {
            cachedConfig =
                JsonUtils.fromJson(EcoCommonSp.commonSp.getGreyConfig(), EcoGreyConfigResult::class.java)
        }
        return cachedConfig?.firstOrNull { it.greyKey == greyKey }?.greyResult ?: false
    }

    // 生成逗号分隔的灰度key
    private fun joinGreyKeys() = buildList {
        add(userNewIdGreyKey)
        add(headDirectionGreyKey)
    }.joinToString(",")
}
