/*
 * Answers the checkOpenCityByCriteria gateway call with the locally cached open-city list. The
 * work runs in a coroutine, and each city is reduced to a map of code, name and spelling. When no
 * local config exists, the callback still receives an empty openCityArray.
 */
package com.cytavel.eco_middle_business.service

import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.eco_middle_business.data.config.EcoConfig
import com.cytavel.sparrow_annotation.SparrowMethod
import com.cytavel.sparrow_annotation.SparrowService
import com.cytavel.sparrow_gateway.bases.BaseSparrowService
import com.cytavel.sparrow_gateway.entity.ServiceEntity
import kotlinx.coroutines.launch

@SparrowService("eco_common")
class EcoCommonSparrowService : BaseSparrowService() {

    @SparrowMethod("checkOpenCityByCriteria")
    fun checkOpenCityByCriteria(serviceEntity: ServiceEntity) {
        CoroutineSupport().launch {
            val localList = EcoConfig.getLocalCityConfig()?.map {
                mapOf(
                    "cityCode" to it.cityCode,
                    "cityName" to it.cityName,
                    "spelling" to it.spelling
                )
            }?.toMutableList() ?: arrayListOf()

            serviceEntity.callback.onCallback(
                mapOf("openCityArray" to localList)
            )
        }
    }
}
