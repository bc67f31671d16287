/*
 * Gets the phone service from EcoCommonNet, makes one call and runs it with enqueue2. Four methods
 * wrap the HiResponse in an ApiResult. getVirtualMobile instead builds its own request, uses a
 * different service getter, and returns the raw HiResponse. Only checkPhoneNum reports a tracking
 * event when a call fails.
 */
package com.cytavel.eco_middle_business.data.business.phone.repo

import com.cytavel.eco.data.model.ApiResult
import com.cytavel.eco.ubt.event.EcoOthersEvent
import com.cytavel.eco_middle_business.data.business.phone.model.EcoPhoneNumCheckRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoPhoneNumCheckResult
import com.cytavel.eco_middle_business.data.business.phone.model.EcoRefreshSmsRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsResult
import com.cytavel.eco_middle_business.data.business.phone.model.EcoVerifyCodeRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoVirtualMobileRequest
import com.cytavel.eco_middle_business.data.business.phone.model.RefreshSmsCodeResult
import com.cytavel.eco_middle_business.data.net.EcoCommonNet
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.BasePointUbtEvent
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.enqueue2
import com.cytavel.networking.http.core.callback.ApiCallback

object PhoneRepo {

    /**
     * Reports apmError_usercenter_phone_check when the call either throws or fails at the API
     * level, and returns the ApiResult in both cases.
     */
    suspend fun checkPhoneNum(data: EcoPhoneNumCheckRequest): ApiResult<EcoPhoneNumCheckResult> {
        val response = EcoCommonNet.getHitchPhoneService()
            .checkPhoneNum(data)
            .enqueue2()
        if (response.isException() || response.isApiFailed()) {
            val ecoOthersEvent =
                EcoOthersEvent("apmError_usercenter_phone_check").apply {
                    // The response code becomes the errorCode value as a string.
                    businessInfo = hashMapOf("errorCode" to response.code.toString())
                }
            // 上报埋点
            val businessInfo = ecoOthersEvent.businessInfo
            // The event's pointId, categoryId and businessInfo are copied into a
            // BasePointUbtEvent, which is the object passed to HiUBT.track.
            val ubtEvent = BasePointUbtEvent(ecoOthersEvent.pointId, ecoOthersEvent.categoryId)
            ubtEvent.putBusinessInfo(businessInfo)
            HiUBT.getInstance().track(ubtEvent)
        }
        // Tracking has no effect on the result, so failures still reach the caller through
        // ApiResult.
        return ApiResult.result(response)
    }

    suspend fun refreshSmsCode(data: EcoRefreshSmsRequest): ApiResult<RefreshSmsCodeResult> {
        return ApiResult.result(EcoCommonNet.getHitchPhoneService()
            .refreshSmsCode(data)
            .enqueue2())
    }

    suspend fun sendSmsCode(data: EcoSendSmsRequest): ApiResult<EcoSendSmsResult> {
        return ApiResult.result(EcoCommonNet.getHitchPhoneService()
            .sendSmsCode(data)
            .enqueue2())
    }

    suspend fun verifySmsCode(data: EcoVerifyCodeRequest): ApiResult<Any> {
        return ApiResult.result(EcoCommonNet.getHitchPhoneService()
            .verifySmsCode(data)
            .enqueue2())
    }

    /**
     * 获取虚拟电话号码
     * @param passengerJourneyId 乘客订单号
     */
    suspend fun getVirtualMobile(
        passengerJourneyId: String,
        roleType : Int,
        callback: ApiCallback? = null
    ): HiResponse<String> {
        // Both arguments are non-null, so the request's nullable fields are always filled here.
        val request = EcoVirtualMobileRequest().apply {
            this.passengerJourneyId = passengerJourneyId
            this.roleType = roleType
        }
        // The optional callback goes straight to enqueue2, and the response comes back unwrapped.
        return EcoCommonNet.getEcoTaxiPhoneService()
            .getVirtualMobile(request)
            .enqueue2(callback)
    }

}
