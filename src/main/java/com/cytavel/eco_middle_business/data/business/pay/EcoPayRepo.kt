/*
 * Wraps the pay endpoints of EcoPayService as suspend calls that build a request body, send it
 * through EcoCommonNet.payService(), await the response and convert it with ApiResult.result. The
 * pay-params and free-pay-status calls copy selected fields from an EcoPayEntity, while the guid
 * post sends a default-constructed request. Only the pay-params call tracks an analytics event on
 * failure. The object holds no state between calls, so the methods can be called in any order.
 */
package com.cytavel.eco_middle_business.data.business.pay

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco_middle_business.business.pay.model.EcoPayEntity
import com.cytavel.eco_middle_business.data.business.pay.model.EcoFreePayStatusRequest
import com.cytavel.eco_middle_business.data.business.pay.model.EcoHuaZhiGuidRequest
import com.cytavel.eco_middle_business.data.business.pay.model.EcoPayRequest
import com.cytavel.eco_middle_business.data.business.pay.model.EcoPayResult
import com.cytavel.eco_middle_business.data.net.EcoCommonNet
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.networking.http.core.await
import com.cytavel.networking.http.core.awaitWithOptions

object EcoPayRepo {

    /**
     * Copies the fourteen entity fields the pay request carries; payId is not among them and is
     * sent only by queryFreePayStatus.
     */
    suspend fun getPayParams(registerCallEntity: EcoPayEntity): ApiResult<EcoPayResult> {
        val request = EcoPayRequest()
        request.discount = registerCallEntity.discount
        request.freePay = registerCallEntity.freePay
        request.paxOrderGuid = registerCallEntity.paxOrderGuid
        request.paySubject = registerCallEntity.paySubject
        request.paymentType = registerCallEntity.paymentType
        request.couponPackageProsAndCons = registerCallEntity.couponPackageProsAndCons
        request.couponBatch = registerCallEntity.couponBatch
        request.skuId = registerCallEntity.skuId
        request.couponOriginalPrice = registerCallEntity.couponOriginalPrice
        request.couponSalePrice = registerCallEntity.couponSalePrice
        request.useCouponPackage = registerCallEntity.useCouponPackage
        request.couponGuid = registerCallEntity.couponGuid
        request.amount = registerCallEntity.amount
        request.couponPackSource = registerCallEntity.couponPackSource
        val response = EcoCommonNet.payService().requestPay(request).await()
        // The event is tracked for API failures and exceptions alike, but the response is still
        // returned below, so callers see the failure through ApiResult.
        if (response.isApiFailed || response.isException) {
            // Report the failed pre-pay request with its error code
            val event = EcoOthersEvent("apmError_pax_pre_pay")
            event.businessInfo = hashMapOf("errorCode" to response.code.toString())
            val businessInfo = event.businessInfo
            // Tracking goes through a BasePointUbtEvent built from the EcoOthersEvent point and
            // category ids, with its business info copied over.
            val ubtEvent = BasePointUbtEvent(event.pointId, event.categoryId)
            ubtEvent.putAllBusinessInfo(businessInfo)
            HiUBT.getInstance().track(ubtEvent)
        }
        return ApiResult.result(response)
    }

    suspend fun postHuaZhiGuid(): ApiResult<Any> {
        val body = EcoHuaZhiGuidRequest()
        // Unlike the other two calls, which use plain await, this one awaits with
        // needIgnoreErrorCode set to true, and its result is not inspected before being wrapped.
        val response = EcoCommonNet.payService().postHuaZhiGuid(body)
            .awaitWithOptions(needIgnoreErrorCode = true)
        return ApiResult.result(response)
    }

    /**
     * Sends only the order guid, payment type and pay id, and tracks nothing when the request
     * fails.
     */
    suspend fun queryFreePayStatus(registerCallEntity: EcoPayEntity): ApiResult<EcoPayResult> {
        val request = EcoFreePayStatusRequest()
        request.paxOrderGuid = registerCallEntity.paxOrderGuid
        request.paymentType = registerCallEntity.paymentType
        request.payId = registerCallEntity.payId
        val response = EcoCommonNet.payService().queryFreePayStatus(request).await()
        return ApiResult.result(response)
    }
}
