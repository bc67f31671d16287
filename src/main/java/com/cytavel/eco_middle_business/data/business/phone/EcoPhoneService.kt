/*
 * Declares the Retrofit calls behind the phone features: checking a number, sending, resending and
 * verifying SMS codes, and fetching a virtual number. Each method takes one request model as its
 * body and returns a Call of HiResponse, which does nothing until PhoneRepo runs it with enqueue2.
 */
package com.cytavel.eco_middle_business.data.business.phone

import com.cytavel.eco_middle_business.data.business.phone.model.EcoPhoneNumCheckRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoPhoneNumCheckResult
import com.cytavel.eco_middle_business.data.business.phone.model.EcoRefreshSmsRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoSendSmsResult
import com.cytavel.eco_middle_business.data.business.phone.model.EcoVerifyCodeRequest
import com.cytavel.eco_middle_business.data.business.phone.model.EcoVirtualMobileRequest
import com.cytavel.eco_middle_business.data.business.phone.model.RefreshSmsCodeResult
import com.cytavel.networking.http.core.HiResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

interface EcoPhoneService {

    /**
     * 号码认证
     * @param data 请求
     */
    @MustLogin
    @POST
    fun checkPhoneNum(@Body data: EcoPhoneNumCheckRequest): Call<HiResponse<EcoPhoneNumCheckResult>>

    /**
     * 重新发送短信
     */
    @MustLogin
    @POST
    fun refreshSmsCode(@Body data: EcoRefreshSmsRequest): Call<HiResponse<RefreshSmsCodeResult>>

    /**
     * The result can point to an image captcha through imageStatus and imageCaptcha.
     */
    @MustLogin
    @POST
    fun sendSmsCode(@Body data: EcoSendSmsRequest): Call<HiResponse<EcoSendSmsResult>>

    /**
     * The payload type is Any, so callers can rely only on the response status.
     */
    @MustLogin
    @POST
    fun verifySmsCode(@Body data: EcoVerifyCodeRequest): Call<HiResponse<Any>>

    /**
     * The virtual number comes back as a bare String payload.
     */
    @MustLogin
    @POST
    fun getVirtualMobile(@Body data: EcoVirtualMobileRequest): Call<HiResponse<String>>

}
