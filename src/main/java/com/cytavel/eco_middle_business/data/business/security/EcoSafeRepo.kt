/*
 * Each method wraps one security endpoint: it builds or takes a request, gets the ECOTAXI client
 * from FetchManager, calls create for EcoSafeService, invokes the endpoint, suspends on await, and
 * passes the response to ApiResult.result. The object has no fields, so calls share no state here
 * and need no set order between them. Every method is a suspend function, so it must be called
 * from a coroutine. Some methods take a caller-built request; others build the request themselves
 * from plain arguments or fixed values.
 */
package com.cytavel.eco_middle_business.data.business.security

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoAutoShareInfoResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoEmergencyContactRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoGetAutoShareRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoOrderDetailRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSafeMainRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSafeOrderRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityMainResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoSecurityOrderResult
import com.cytavel.eco_middle_business.data.business.security.model.EcoSendEmergencySMSRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoUpdateAutoShareRequest
import com.cytavel.eco_middle_business.data.business.security.model.EcoUpdateEmergencyRequest
import com.cytavel.eco_middle_business.data.business.security.model.PassengerOrderDetail
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingList
import com.cytavel.eco_middle_business.data.business.security.model.PaxProcessingOrderRequest
import com.cytavel.eco_middle_business.data.business.security.model.SaveCallPoliceRequest
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigInfo
import com.cytavel.eco_middle_business.data.business.security.model.ShareConfigRequest
import com.cytavel.gateway.FetchManager
import com.cytavel.gateway.enviroment.BizTypeEnum
import com.cytavel.networking.http.core.await

/**
 * A singleton object, so callers use EcoSafeRepo directly without creating an instance.
 */
object EcoSafeRepo {

    suspend fun getSecurityCenterData(request: EcoSafeMainRequest): ApiResult<EcoSecurityMainResult> {
        // The explicit type argument fixes the payload as EcoSecurityMainResult, so it must agree
        // with the type the getSafeMain call produces.
        return ApiResult.result<EcoSecurityMainResult>(
                result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(EcoSafeService::class.java).getSafeMain(request = request).await())
    }

    /**
     * Same pipeline as getSecurityCenterData, but through getSafeOrder and typed to
     * EcoSecurityOrderResult.
     */
    suspend fun getSecurityCenterOrderData(request: EcoSafeOrderRequest): ApiResult<EcoSecurityOrderResult> {
        return ApiResult.result<EcoSecurityOrderResult>(
                result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(EcoSafeService::class.java).getSafeOrder(request = request).await())
    }

    /**
     * The payload is untyped (Any) and exposed as ApiResult<out Any>. Callers
     * can read it but cannot rely on its type without a cast.
     */
    suspend fun sendEmergencySms(request: EcoSendEmergencySMSRequest): ApiResult<out Any> {
        return ApiResult.result(
                result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(EcoSafeService::class.java).sendEmergencySms(request = request).await())
    }

    /**
     * Returns the same untyped ApiResult<out Any> as sendEmergencySms, so callers need a cast to
     * use any payload.
     */
    suspend fun updateAutoShareInfo(request: EcoUpdateAutoShareRequest): ApiResult<out Any> {
        return ApiResult.result(
                result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(EcoSafeService::class.java).updateAutoShare(request = request).await())
    }

    /**
     * Expression body with no declared type, so the public return type is whatever
     * ApiResult.result<PaxProcessingList> produces; changing that type argument changes the
     * function's signature.
     */
    suspend fun getPaxProcessingList(request: PaxProcessingOrderRequest) = ApiResult.result<PaxProcessingList>(
            result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                    .create(EcoSafeService::class.java).getPaxProcessingList(request).await())

    /**
     * The type argument Any matches the declared ApiResult<out Any>, leaving the payload untyped
     * for callers.
     */
    suspend fun saveCallPolice(request: SaveCallPoliceRequest): ApiResult<out Any> = ApiResult.result<Any>(
            result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                    .create(EcoSafeService::class.java).saveCallPolice(request = request).await())

    /**
     * Like getPaxProcessingList, the return type comes from the ShareConfigInfo type argument
     * rather than from a declaration.
     */
    suspend fun getShareConfig(request: ShareConfigRequest) = ApiResult.result<ShareConfigInfo>(
            result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                    .create(EcoSafeService::class.java).getShareConfig(request = request).await())

    /**
     * The contacts arrive as a single String and are copied onto the request without parsing or
     * checks.
     */
    suspend fun updateEmergencyContacts(contacts: String): ApiResult<out Any> {
        // The let block ends with it so the configured request object is returned; without that
        // last line, request would be Unit and could not be sent.
        val request = EcoUpdateEmergencyRequest().let {
            it.contacts = contacts
            it
        }
        return ApiResult.result(
                result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(EcoSafeService::class.java).updateEmergencyContact(request = request).await())
    }

    suspend fun getEmergencyContacts(): ApiResult<String> {
        // No fields are set, so the request carries only what EcoEmergencyContactRequest's default
        // constructor gives it.
        val request = EcoEmergencyContactRequest()
        // The contacts are read through the service's addEmergencyContact call, and the payload is
        // typed as a plain String.
        return ApiResult.result<String>(
                result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(EcoSafeService::class.java).addEmergencyContact(request = request).await())
    }

    suspend fun getPassengerOrderDetail(orderGuid:String): ApiResult<PassengerOrderDetail> {
        // apply returns the receiver itself, so the request comes back with orderGuid set, doing
        // in one step what the let-and-return at updateEmergencyContacts does.
        val request = EcoOrderDetailRequest().apply {
            this.orderGuid = orderGuid
        }
        return ApiResult.result<PassengerOrderDetail>(
            result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                    .create(EcoSafeService::class.java).getOrderDetail(request = request).await())
    }

    suspend fun getAutoShareInfo():ApiResult<EcoAutoShareInfoResult>{
        // The request is always built with the fixed argument 4, so callers cannot change it
        // through this method.
        val request = EcoGetAutoShareRequest(4)
        return ApiResult.result<EcoAutoShareInfoResult>(
                result = FetchManager.instance.getClient(BizTypeEnum.ECOTAXI.bizType)
                        .create(EcoSafeService::class.java).getAutoShareInfo(request = request).await())
    }
}
