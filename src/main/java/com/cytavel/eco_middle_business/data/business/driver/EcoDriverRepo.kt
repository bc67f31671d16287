/*
 * Wraps each driver endpoint in a suspend function that returns an ApiResult. Every function asks
 * FetchManager for the fetcher registered under the ECOTAXI business type, calls create with
 * EcoDriverService on it, then either builds the request body or takes it from the caller. It
 * awaits the call and hands the response to ApiResult.result. The repository keeps no state
 * between calls, and each call goes back to FetchManager instead of reusing a service instance.
 */
package com.cytavel.eco_middle_business.data.business.driver

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.business.driver.model.DriverAuditRequest
import com.cytavel.eco_middle_business.data.business.driver.model.DriverAuditResult
import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertInfo
import com.cytavel.eco_middle_business.data.business.driver.model.DriverCertInfoRequest
import com.cytavel.eco_middle_business.data.business.driver.model.DriverOrderDetail
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingOrderList
import com.cytavel.eco_middle_business.data.business.driver.model.DriverProcessingOrderRequest
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverOrderDetailRequest
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverPageInfo
import com.cytavel.eco_middle_business.data.business.driver.model.EcoDriverPageInfoRequest
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.await

object EcoDriverRepo {

    /**
     * Sends the caller's request unchanged; the result is whatever ApiResult.result builds from
     * the awaited response.
     */
    suspend fun getDriverProcessingList(request: DriverProcessingOrderRequest): ApiResult<DriverProcessingOrderList> {
        val driverService = FetchManager.getInstance().fetcher(BizTypeEnum.ECOTAXI.bizType)
            .create(EcoDriverService::class.java)
        return ApiResult.result(driverService.postProcessingOrderList(request).await())
    }

    /**
     * Either guid may be null; both are copied into a fresh request, so callers never build the
     * body themselves.
     */
    suspend fun getDriverOrderDetail(driverJourneyGuid: String?, passengerJourneyGuid: String?): ApiResult<DriverOrderDetail> {
        val request = EcoDriverOrderDetailRequest().apply {
            this.driverJourneyGuid = driverJourneyGuid
            this.passengerJourneyGuid = passengerJourneyGuid
        }
        val driverService = FetchManager.getInstance().fetcher(BizTypeEnum.ECOTAXI.bizType)
            .create(EcoDriverService::class.java)
        return ApiResult.result(driverService.postDriverOrderDetail(request).await())
    }

    /**
     * driverType is always written onto the request, including its default when the caller passes
     * none.
     */
    suspend fun getDriverAuthState(driverType: String = ""): ApiResult<DriverAuditResult> {
        return ApiResult.result(FetchManager.getInstance().fetcher(BizTypeEnum.ECOTAXI.bizType)
            .create(EcoDriverService::class.java).postDriverAudit(DriverAuditRequest().also {
                it.driverType = driverType
            }).await())
    }

    /**
     * Takes no input and posts a freshly constructed, unmodified DriverCertInfoRequest.
     */
    suspend fun getDriverCertInfo(): ApiResult<DriverCertInfo> {
        return ApiResult.result(FetchManager.getInstance().fetcher(BizTypeEnum.ECOTAXI.bizType)
            .create(EcoDriverService::class.java).postDriverCertInfo(DriverCertInfoRequest()).await())
    }

    suspend fun getDriverPageInfo(driverInfoId: String? = null, pageType: String = "0"): ApiResult<EcoDriverPageInfo> {
        val request = EcoDriverPageInfoRequest().also {
            // A null driverInfoId leaves the request's own field as constructed instead of
            // overwriting it with null. pageType, by contrast, is always set, to "0" by default.
            if (driverInfoId != null) it.driverInfoId = driverInfoId
            it.pageType = pageType
        }
        val driverService = FetchManager.getInstance().fetcher(BizTypeEnum.ECOTAXI.bizType)
            .create(EcoDriverService::class.java)
        return ApiResult.result(driverService.postDriverPageInfo(request).await())
    }
}
