/*
 * Resolves the driver's authentication status by returning a cached value of 1 at once, or else by
 * asking the repository and caching what it reports.
 */
package com.cytavel.eco_middle_business.business.driver

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.business.driver.EcoDriverRepo
import com.cytavel.eco_middle_business.data.sp.EcoCommonSp

object EcoDriverAuth {


    /**
     * 获取司机认证状态
     */
    suspend fun getDriverAuthStatus(): Int {
        //优先判断本地
        if (EcoCommonSp.commonSp.driverAuthStatus == 1) return 1
        // Stays -1 when the request fails or has no audit info, and a success without info still
        // caches -1.
        var auditState: Int = -1

        val result = EcoDriverRepo.getDriverAuthState("")
        if (result is ApiResult.Success) {
            result.data?.economicAuditInfo?.let {
                auditState = it.auditStatus
            }
            EcoCommonSp.commonSp.driverAuthStatus = auditState
        }
        return auditState
    }
}
