/*
 * Fetches hitch grey results through the HITCH client and stores a successful result as JSON in
 * EcoCommonSp. isGreyEnabled re-parses the stored string on every call and keeps no in-memory
 * copy. Because of that, updateGreyResult and clearGreyCache take effect on the very next lookup.
 */
package com.cytavel.eco_middle_business.data.config

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.config.model.GetGreyResultRequest
import com.cytavel.eco_middle_business.data.config.model.HitchGrayResult
import com.cytavel.eco_middle_business.data.sp.EcoCommonSp
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.await
import com.cytavel.publicbundle.utils.JsonUtils

object HitchGrey {

    const val mapUiDisplayGreyKey = "ph.map.ui.display"
    // 生成逗号分隔的灰度key
    private fun joinGreyKeys() = buildList {
        add(mapUiDisplayGreyKey)
    }.joinToString(",")

    suspend fun updateGreyResult(): ApiResult<HitchGrayResult> {
        val req = GetGreyResultRequest().apply {
            greyKey = joinGreyKeys()
        }

        val response = FetchManager.getInstance().getClient(BizTypeEnum.HITCH.bizType)
            .create(EcoCommonConfigService::class.java)
            .fetchGreyResult(req)
            .await()
        // Only a success overwrites the stored result; a failure leaves the last stored value in
        // place.
        return ApiResult.result(response).also { result ->
            if (result is ApiResult.Success){
                // 缓存灰度结果
                EcoCommonSp.commonSp.setHitchGreyConfig(JsonUtils.toJson(result.data))
            }
        }
    }

    fun clearGreyCache() {
        EcoCommonSp.commonSp.setHitchGreyConfig("")
    }

    /**
     * Returns false when the stored string does not parse, the key is absent, or its greyResult is
     * not true.
     */
    fun isGreyEnabled(greyKey: String): Boolean {
        return JsonUtils.fromJson(
            EcoCommonSp.commonSp.getHitchGreyConfig(), HitchGrayResult::class.java)?.firstOrNull { it.greyKey == greyKey }?.greyResult ?: false
    }

}
