/*
 * Gives suspend entry points for city and config checks. Most of them pass straight through to
 * EcoCommonConfigRepo, so their results and threading come from there. getConfigCache instead
 * parses the stored config JSON on the IO dispatcher. requestOpenCityList builds an
 * OpenCityListReq from the stored city version before handing it to the repo.
 */
package com.cytavel.eco_middle_business.data.config

import com.cytavel.eco_middle_business.data.config.model.EcoConfigResult
import com.cytavel.eco_middle_business.data.config.model.LocalCityConfig
import com.cytavel.eco_middle_business.data.config.model.OpenCityListReq
import com.cytavel.eco_middle_business.data.sp.EcoCommonSp
import com.cytavel.publicbundle.utils.JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EcoConfig {

    /**
     * ecoType defaults to 8, the same value requestOpenCityList sends as business.
     */
    suspend fun isConfigValid(cityAdCode: String, ecoType: Int = 8): Boolean =
            EcoCommonConfigRepo.cityIsOpen(cityAdCode, ecoType)


    suspend fun checkConfigKey(cityAdCode: String): Boolean = EcoCommonConfigRepo.isEcoCityOpen(cityAdCode)

    suspend fun refreshConfig() {
        EcoCommonConfigRepo.updateCache()
    }

    suspend fun setConfigFlag(cityAdCode: String): Boolean = EcoCommonConfigRepo.isEcoCityOpenCache(cityAdCode)

    suspend fun getConfig(): EcoConfigResult? = EcoCommonConfigRepo.getConfig()

    suspend fun isConfigCleared(cityAdCode: String): Boolean = EcoCommonConfigRepo.carpoolCityOpen(cityAdCode)

    suspend fun getConfigCache(): EcoConfigResult? {
        return withContext(Dispatchers.IO) {
            JsonUtils.fromJson(EcoCommonSp.getCommonSp().getConfigJson(), EcoConfigResult::class.java)
        }
    }

    suspend fun getLocalCityConfig(): LocalCityConfig? = EcoCommonConfigRepo.getEcoOpenCities()

    suspend fun requestOpenCityList() {
        EcoCommonConfigRepo.updateCityList(
                OpenCityListReq().apply {
                    business = 8
                    // When no city version is stored, an empty string is sent instead of null.
                    cityVersion = EcoCommonSp.getCommonSp().getCityVersion()
                            ?: ""
                    level = 1
                    searchType = 1
                }
        )
    }

}
