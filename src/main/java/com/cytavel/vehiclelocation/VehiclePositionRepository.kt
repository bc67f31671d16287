/*
 * Sends vehicle positions and fetches the position frequency config through
 * VehiclePositionService, and wraps each raw response in ApiResult. The report calls build a
 * request whose action and productType come from the type argument (1 or 2). They pick the HITCH
 * client for type 1 and the ECOTAXI client otherwise. Every call is a suspend function awaiting
 * the Retrofit Call, so callers need a coroutine.
 */
package com.cytavel.vehiclelocation

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.data.net.EcoNetClient
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.await
import com.cytavel.vehiclelocation.model.VehicleBusinessBizType
import com.cytavel.vehiclelocation.model.VehicleCommonPositionReportReq
import com.cytavel.vehiclelocation.model.VehicleOrderPositionReportReq
import com.cytavel.vehiclelocation.model.VehiclePositionFrequency
import com.cytavel.vehiclelocation.model.VehiclePositionFrequencyRequest
import com.cytavel.vehiclelocation.model.VehiclePositionMode
import com.cytavel.vehiclelocation.model.VehiclePositionReqResult

object VehiclePositionRepository {
    suspend fun recordCommonPosition(@VehicleBusinessBizType.TYPE type: Int, list: List<VehiclePositionMode>?)
            : ApiResult<VehiclePositionReqResult> {
        // A type other than 1 or 2 matches neither branch and leaves action unassigned here.
        // productType still records that type.
        val request = VehicleCommonPositionReportReq().apply {
            // 1: hitch, 2: taxi
            when (type) {
                1 -> {
                    action = "hitch.driver.recordNoJoueryPosition"
                }
                2 -> {
                    action = "taxi.driver.recordNoJoueryPosition"
                }

            }
            this.productType = type
            this.array = list
        }
        // The client choice tests only type == 1, so type 2 and any other value both go to
        // ECOTAXI.
        val response = if (type == 1) {
            with(EcoNetClient) {
                FetchManager.getInstance().getClient(BizTypeEnum.HITCH.bizType)
                        .create(VehiclePositionService::class.java)
                        .reportCommonPosition(request).await(rawResponse = true)
            }
        } else {
            with(EcoNetClient) {
                FetchManager.getInstance().getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(VehiclePositionService::class.java)
                        .reportCommonPosition(request).await(rawResponse = true)
            }
        }
        // The response was awaited with rawResponse = true and is converted to ApiResult here.
        return ApiResult.result(response)
    }


    /**
     * Unlike the report calls, this always uses the ECOTAXI client. The nullable request is passed
     * through unchanged.
     */
    suspend fun getPositionFrequencyConfig(request: VehiclePositionFrequencyRequest?): ApiResult<VehiclePositionFrequency> {
        val response = with(EcoNetClient) {
            FetchManager.getInstance().getClient(BizTypeEnum.ECOTAXI.bizType)
                    .create(VehiclePositionService::class.java)
                    .getPositionFrequency(request).await(rawResponse = true)
        }
        return ApiResult.result(response)
    }


    suspend fun recordOrderPosition(@VehicleBusinessBizType.TYPE type: Int, list: List<VehiclePositionMode>?)
            : ApiResult<VehiclePositionReqResult> {
        // Built the same way as the common report, but with the recordPosition actions and the
        // order request type.
        val request = VehicleOrderPositionReportReq().apply {
            // 1: hitch, 2: taxi
            when (type) {
                1 -> {
                    action = "hitch.driver.recordPosition"
                }
                2 -> {
                    action = "taxi.driver.recordPosition"
                }

            }
            this.productType = type
            this.array = list
        }
        // As in recordCommonPosition, example: type 1 goes to HITCH, while type 2 or any other
        // value goes to ECOTAXI.
        val response = if (type == 1) {
            with(EcoNetClient) {
                FetchManager.getInstance().getClient(BizTypeEnum.HITCH.bizType)
                        .create(VehiclePositionService::class.java)
                        .reportOrderPosition(request).await(rawResponse = true)
            }
        } else {
            with(EcoNetClient) {
                FetchManager.getInstance().getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(VehiclePositionService::class.java)
                        .reportOrderPosition(request).await(rawResponse = true)
            }
        }
        return ApiResult.result(response)
    }
}
